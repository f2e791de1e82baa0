/*
 * Runs posted tasks one after another on a single background thread that the whole process shares
 * through a static handler. execute and executeDelayed start the thread lazily on first use. quit
 * drops every pending task, stops the looper and clears the handler, so a later call starts a
 * fresh thread. Errors in any of them are logged instead of thrown.
 */
package onetrack.upload;

import util.Logger;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class DbExecutor {
    private static Handler handler;
    private static String threadName = "onetrack_upload_log_thread";

    /**
     * The second null check inside the lock keeps two callers racing on first use from each
     * starting a thread.
     */
    private static void ensureHandler() {
        if (handler == null) {
            synchronized (DbExecutor.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread(threadName);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void quit() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quitSafely();
                handler = null;
            }
        } catch (Throwable e) {
            Logger.error("DbExecutor", "quit error: " + e.getMessage());
        }
    }

    public static void execute(Runnable runnable) {
        try {
            ensureHandler();
            handler.post(runnable);
        } catch (Throwable e) {
            Logger.error("DbExecutor", "execute error: " + e.getMessage());
        }
    }

    public static void executeDelayed(final Runnable runnable, long delayMs) {
        try {
            ensureHandler();
            handler.postDelayed(runnable, delayMs);
        } catch (Throwable e) {
            Logger.error("DbExecutor", "execute error: " + e.getMessage());
        }
    }
}
