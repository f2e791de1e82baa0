/*
 * Cubic ease-out (t−1)³ + 1, so t=0.5 gives 0.875.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseOutCubic implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float shifted = input - 1.0f;
        return (shifted * shifted * shifted) + 1.0f;
    }
}
