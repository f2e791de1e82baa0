/*
 * `nanoTime` reads `System.nanoTime`, stores the value in the calling thread's `TimeHolder`, and
 * returns it.
 */
package easing;

import android.view.animation.AnimationUtils;

public abstract class FrameClock extends AnimationUtils {
    private static class TimeHolder {
        long time;
    }

    public static long nanoTime() {
        TimeHolder timeHolder = (TimeHolder) timeHolders.get();
        long nanoTime = System.nanoTime();
        timeHolder.time = nanoTime;
        return nanoTime;
    }

    /**
     * `initialValue` creates a holder on a thread's first `get`, so each thread writes only to its
     * own holder.
     */
    private static ThreadLocal timeHolders = new ThreadLocal() {
        @Override
        protected TimeHolder initialValue() {
            return new TimeHolder();
        }
    };
}
