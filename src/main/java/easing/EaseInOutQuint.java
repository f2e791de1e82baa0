/*
 * Quintic ease-in-out on d=2t: d⁵/2 below d=1 and ((d−2)⁵ + 2)/2 above it. For example, t=0.25
 * gives 0.5·0.5⁵ ≈ 0.0156.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInOutQuint implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float doubled = input * 2.0f;
        return doubled < 1.0f ? 0.5f * doubled * doubled * doubled * doubled * doubled : ((doubled - 2.0f) * (doubled - 2.0f) * (doubled - 2.0f) * (doubled - 2.0f) * (doubled - 2.0f) + 2.0f) * 0.5f;
    }
}
