/*
 * Quadratic ease-in t², so t=0.5 gives 0.25.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInQuad implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
