/*
 * Exponential ease-in-out on d=2t: 2^(10(d−1))/2 below d=1 and (2 − 2^(−10(d−1)))/2 above it.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInOutExpo implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // The endpoints are returned exactly because the formula gives about 0.0005 at 0 and
        // 0.9995 at 1.
        if (input == 0.0f) {
            return 0.0f;
        }
        if (input == 1.0f) {
            return 1.0f;
        }
        float doubled = input * 2.0f;
        return (float) (doubled < 1.0f ? Math.pow(2.0d, (doubled - 1.0f) * 10.0f) : (-Math.pow(2.0d, (doubled - 1.0f) * (-10.0f))) + 2.0d) * 0.5f;
    }
}
