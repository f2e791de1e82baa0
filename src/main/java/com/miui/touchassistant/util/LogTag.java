/*
 * Sends log messages to one background daemon thread so callers never block on logging. Each
 * public method wraps its message in a task that postLog queues on a single-thread executor, so
 * messages are written in submission order after the call returns. Most methods use the miuix
 * logger under the default tag, each at its own level. runSafely catches any failure so a bad
 * message is reported through android.util.Log and the queue keeps running.
 */
package com.miui.touchassistant.util;

import android.util.Log;

import com.miui.touchassistant.AssistantApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class LogTag {

    private static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                private final AtomicInteger counter = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "LogTag-Thread-" + counter.getAndIncrement());
                    thread.setDaemon(true);
                    // Reports any throwable escaping a task; runSafely already catches them, so
                    // this is a fallback.
                    thread.setUncaughtExceptionHandler((t, e) -> logUncaughtException(t, e));
                    return thread;
                }

                private static void logUncaughtException(Thread t, Throwable e) {
                    Log.e("TouchAssistant", "LogTag thread uncaught exception", e);
                }
            });

    private static final Object lock = new Object();

    public static void logVerbose(String message) {
        postLog(() -> verboseInternal(message));
    }

    public static void logDefault(String message) {
        logWithTag("TouchAssistant", message);
    }

    public static void logWithTag(String tag, String message) {
        postLog(() -> miuix.util.Log.getLogger(AssistantApp.getAppContext()).d(tag, message));
    }

    /**
     * Writes at error level under the caller's tag, unlike logWithTag which writes at debug level.
     */
    public static void logWithTagAndLevel(String tag, String message) {
        postLog(() -> miuix.util.Log.getLogger(AssistantApp.getAppContext()).e(tag, message));
    }

    public static void logInfo(String message) {
        postLog(() -> infoInternal(message));
    }

    public static void logWarning(String message, Exception exception) {
        postLog(() -> warningInternal(message, exception));
    }

    /**
     * Submissions pass through one lock, and the executor runs them one at a time in that order.
     */
    private static void postLog(Runnable runnable) {
        synchronized (lock) {
            executor.execute(() -> runSafely(runnable));
        }
    }

    public static void logError(String message) {
        postLog(() -> errorInternal(message));
    }

    private static void verboseInternal(String message) {
        miuix.util.Log.getLogger(AssistantApp.getAppContext()).v("TouchAssistant", message);
    }

    private static void infoInternal(String message) {
        miuix.util.Log.getLogger(AssistantApp.getAppContext()).i("TouchAssistant", message);
    }

    private static void warningInternal(String message, Exception exception) {
        miuix.util.Log.getLogger(AssistantApp.getAppContext()).w("TouchAssistant", message, exception);
    }

    /**
     * Catching Throwable keeps the worker thread alive; an escaped exception would end it and the
     * executor would start a new LogTag thread.
     */
    private static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Log.e("TouchAssistant", "LogTag execute error", e);
        }
    }

    private static void errorInternal(String message) {
        miuix.util.Log.getLogger(AssistantApp.getAppContext()).e("TouchAssistant", message);
    }
}
