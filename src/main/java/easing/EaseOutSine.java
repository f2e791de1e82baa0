/*
 * Sine ease-out sin(πt/2), giving about 0.707 at t=0.5.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseOutSine implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin((input * Math.PI) / 2.0d);
    }
}
