/*
 * Serializes database work on a single background thread named onetrack_db, which starts on first
 * use. Tasks can be posted to run at once or after a delay. Errors from posting are logged and
 * swallowed.
 */
package onetrack.core;

import util.Logger;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class DbExecutor {
    private static Handler handler = null;

    private static String threadName = "onetrack_db";

    /**
     * Both post methods call this, so immediate and delayed tasks share one thread and never run
     * at the same time.
     */
    private static void initHandler() {
        if (handler == null) {
            synchronized(DbExecutor.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread(threadName);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void post(Runnable runnable) {
        try {
            initHandler();
            handler.post(runnable);
        } catch (Throwable e) {
            Logger.warn("DbExecutor", e.getMessage());
        }
    }

    /**
     * The delay counts from this call, so a task posted later with a shorter delay can run before
     * an earlier one.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        try {
            initHandler();
            handler.postDelayed(runnable, delayMillis);
        } catch (Throwable e) {
            Logger.warn("DbExecutor", e.getMessage());
        }
    }
}
