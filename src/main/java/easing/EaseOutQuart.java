/*
 * Quartic ease-out 1 − (t−1)⁴, so t=0.5 gives 1 − 0.0625 = 0.9375.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseOutQuart implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float shifted = input - 1.0f;
        return -(((shifted * shifted) * shifted) * shifted - 1.0f);
    }
}
