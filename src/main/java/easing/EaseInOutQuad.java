package easing;

import android.view.animation.Interpolator;

public class EaseInOutQuad implements Interpolator {
    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float input) {
        float input2 = input * 2.0f;
        // With u = 2t, 0.75 gives ((0.5)(-1.5) - 1) * -0.5 = 0.875.
        return input2 < 1.0f ? 0.5f * input2 * input2 : (((input2 - 1.0f) * ((input2 - 1.0f) - 2.0f)) - 1.0f) * (-0.5f);
    }
}
