/*
 * Sine ease-in-out (1 − cos(πt))/2, passing 0.5 at t=0.5.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInOutSine implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (-0.5d * (Math.cos(Math.PI * input) - 1.0d));
    }
}
