/*
 * Runs submitted tasks one after another on a single background thread named onetrack_app_config,
 * which starts on first use. Any failure while starting that thread or posting a task is logged
 * and not rethrown.
 */
package onetrack.core;

import util.Logger;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class AppConfigExecutor {
    private static volatile Handler handler = null;

    private static void initHandler() {
        if (handler == null) {
            synchronized(AppConfigExecutor.class) {
                // The second null check inside the lock, together with the volatile field, ensures
                // only one thread is started.
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("onetrack_app_config");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void execute(Runnable r) {
        try {
            initHandler();
            handler.post(r);
        } catch (Throwable e) {
            Logger.warn("AppConfigExecutor", "execute failed, " + e.getMessage());
        }
    }
}
