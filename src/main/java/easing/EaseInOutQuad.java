/*
 * Quadratic ease-in-out on d=2t: d²/2 below d=1 and −((d−1)(d−3) − 1)/2 above it, meeting at 0.5.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInOutQuad implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float doubled = input * 2.0f;
        return doubled < 1.0f ? 0.5f * doubled * doubled : (((doubled - 1.0f) * ((doubled - 1.0f) - 2.0f)) - 1.0f) * (-0.5f);
    }
}
