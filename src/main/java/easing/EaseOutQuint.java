/*
 * Quintic ease-out (t−1)⁵ + 1, so t=0.5 gives 1 − 0.03125 = 0.96875.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseOutQuint implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float shifted = input - 1.0f;
        return (shifted * shifted * shifted * shifted * shifted) + 1.0f;
    }
}
