/*
 * Exponential ease-in 2^(10(t−1)); t=0 returns exactly 0 instead of 2^−10.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInExpo implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input != 0.0f ? (float) Math.pow(2.0d, (input - 1.0f) * 10.0f) : 0.0f;
    }
}
