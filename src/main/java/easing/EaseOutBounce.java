/*
 * Bounce-out curve made of four parabolas of the form 7.5625(t−c)²+h, split near t=0.364, 0.727
 * and 0.909.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseOutBounce implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // After the first rise to 1, the later arcs bottom out at 0.75, 0.9375 and 0.984375. For
        // example, t=0.5 falls in the second arc: 7.5625·(−0.04545)² + 0.75 ≈ 0.7656.
        return input < 0.36363636363636365d ? 7.5625f * input * input : input < 0.7272727272727273d ? (7.5625f * ((float) (input - 0.5454545454545454d)) * ((float) (input - 0.5454545454545454d))) + 0.75f : input < 0.9090909090909091d ? (7.5625f * ((float) (input - 0.8181818181818182d)) * ((float) (input - 0.8181818181818182d))) + 0.9375f : (7.5625f * ((float) (input - 0.9545454545454546d)) * ((float) (input - 0.9545454545454546d))) + 0.984375f;
    }
}
