package easing;

import android.view.animation.Interpolator;

public class EaseOutQuint implements Interpolator {
    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float input) {
        float input2 = input - 1.0f;
        // For example, 0.5 gives 1 - 0.03125 = 0.96875.
        return (input2 * input2 * input2 * input2 * input2) + 1.0f;
    }
}
