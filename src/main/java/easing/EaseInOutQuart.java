/*
 * Quartic ease-in-out on d=2t: d⁴/2 below d=1 and −((d−2)⁴ − 2)/2 above it, giving 0.5 at t=0.5
 * and 1 at t=1.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInOutQuart implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float doubled = input * 2.0f;
        return doubled < 1.0f ? doubled * doubled * doubled * doubled * 0.5f : ((doubled - 2.0f) * (doubled - 2.0f) * (doubled - 2.0f) * (doubled - 2.0f) - 2.0f) * (-0.5f);
    }
}
