package easing;

import android.view.animation.Interpolator;

public class EaseOutQuart implements Interpolator {
    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float input) {
        float input2 = input - 1.0f;
        // This is 1 - (t - 1)^4, so 0.5 gives 0.9375.
        return -(((input2 * input2) * input2) * input2 - 1.0f);
    }
}
