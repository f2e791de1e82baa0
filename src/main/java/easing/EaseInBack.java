/*
 * Ease-in curve t²·((s+1)t − s) that dips below 0 before rising to 1, where s is the tension.
 */
package easing;

import android.view.animation.Interpolator;

public class EaseInBack implements Interpolator {
    private final float tension;

    public EaseInBack() {
        this(0.0f);
    }

    public EaseInBack(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        float tension = this.tension;
        // A tension of 0 selects the default 1.70158. With that value, t=0.5 gives 0.25·(1.35079 −
        // 1.70158) ≈ −0.0877.
        if (tension == 0.0f) {
            tension = 1.70158f;
        }
        return input * input * (((tension + 1.0f) * input) - tension);
    }
}
