/*
 * Sine ease-in 1 − cos(πt/2), giving 0 at t=0 and 1 at t=1.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInSine implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (-((float) Math.cos((input * Math.PI) / 2.0d))) + 1.0f;
    }
}
