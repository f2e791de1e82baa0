/*
 * Quintic ease-in t⁵, so t=0.5 gives 0.03125.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInQuint implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * input * input * input;
    }
}
