/*
 * Cubic ease-in t³, so t=0.5 gives 0.125.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInCubic implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input * input;
    }
}
