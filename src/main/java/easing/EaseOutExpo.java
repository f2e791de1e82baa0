/*
 * Exponential ease-out 1 − 2^(−10t); t=1 returns exactly 1 instead of about 0.999.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseOutExpo implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input != 1.0f ? (float) ((-Math.pow(2.0d, input * (-10.0f))) + 1.0d) : 1.0f;
    }
}
