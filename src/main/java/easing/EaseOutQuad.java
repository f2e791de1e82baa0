/*
 * Quadratic ease-out −t(t−2), so t=0.5 gives 0.75.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseOutQuad implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (-input) * (input - 2.0f);
    }
}
