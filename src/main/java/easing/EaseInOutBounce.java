/*
 * The first half runs `EaseInBounce` over 2t, scaled to 0..0.5. The second half runs
 * `EaseOutBounce` over 2t−1, shifted to 0.5..1.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInOutBounce implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input < 0.5f ? new EaseInBounce().getInterpolation(input * 2.0f) * 0.5f : (new EaseOutBounce().getInterpolation((input * 2.0f) - 1.0f) * 0.5f) + 0.5f;
    }
}
