package easing;

import android.view.animation.Interpolator;

public class EaseInOutCubic implements Interpolator {
    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float input) {
        float input2 = input * 2.0f;
        // With u = 2t, 0.75 gives ((-0.5)^3 + 2) * 0.5 = 0.9375.
        return input2 < 1.0f ? input2 * input2 * input2 * 0.5f : ((input2 - 2.0f) * (input2 - 2.0f) * (input2 - 2.0f) + 2.0f) * 0.5f;
    }
}
