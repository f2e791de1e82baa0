package easing;

import android.view.animation.Interpolator;

public class EaseOutCubic implements Interpolator {
    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float input) {
        float input2 = input - 1.0f;
        // For example, 0.5 gives (-0.5)^3 + 1 = 0.875.
        return (input2 * input2 * input2) + 1.0f;
    }
}
