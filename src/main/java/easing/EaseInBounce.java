/*
 * Bounce-in curve that mirrors `EaseOutBounce` in time and value: 1 − out(1 − t).
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInBounce implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1.0f - new EaseOutBounce().getInterpolation(1.0f - input);
    }
}
