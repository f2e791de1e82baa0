/*
 * Quartic ease-in t⁴, so t=0.5 gives 0.0625.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInQuart implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * input * input;
    }
}
