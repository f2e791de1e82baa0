/*
 * Reports whether the device is in screen-pinning lock task mode, through one shared instance.
 * initialize must run first: it fetches the ActivityManager, registers an observer on the system
 * setting lock_to_app_enabled and caches its value, which the observer refreshes on each change.
 * isInLockTaskMode needs both the cached setting on and the pinned state, so it returns false
 * before initialize. release unregisters the observer.
 */
package com.miui.touchassistant.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import com.miui.touchassistant.AssistantApp;

public class LockTaskUtils {
    private ActivityManager activityManager;
    private static LockTaskUtils instance;

    /**
     * Written by the observer callback and read by isInLockTaskMode, possibly on different
     * threads, hence volatile.
     */
    private volatile boolean lockTaskEnabled = false;
    private final ContentObserver settingsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            lockTaskEnabled = isLockToAppEnabled(AssistantApp.getAppContext());
            LogTag.logError("LockTaskUtils  onChange: isLockTaskEnable = " + lockTaskEnabled);
        }
    };

    private LockTaskUtils() {
    }

    public static synchronized LockTaskUtils getInstance() {
        if (instance == null) {
            instance = new LockTaskUtils();
        }
        return instance;
    }

    /**
     * Any nonzero stored value counts as on; a missing setting reads as 0, off.
     */
    private static boolean isLockToAppEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "lock_to_app_enabled", 0) != 0;
    }

    public void initialize(Context context) {
        if (context == null) {
            LogTag.logInfo("LockTaskUtils  initialize lock task utils, but context is null!!!");
            return;
        }
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("lock_to_app_enabled"),
                false,
                settingsObserver);
        lockTaskEnabled = isLockToAppEnabled(context);
    }

    public boolean isInLockTaskMode() {
        return activityManager != null && lockTaskEnabled &&
                activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_PINNED;
    }

    public void release(Context context) {
        if (context == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }
}
