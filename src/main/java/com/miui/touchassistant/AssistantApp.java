/*
 * Sets up app-wide services and delays settings setup while the user is locked. attachBaseContext
 * stores the context and either initializes AssistantSettings at once or registers a one-shot
 * boot-completed receiver that does it later. onCreate then swaps in the application context and
 * initializes density, entries and statistics, checking the app version only in the main process.
 */
package com.miui.touchassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.stat.StatHelper;
import com.miui.touchassistant.util.LogTag;
import com.miui.touchassistant.util.Utils;

import miuix.autodensity.AutoDensityConfig;

import base.BaseApplication;

public class AssistantApp extends BaseApplication {

    private BroadcastReceiver bootReceiver;
    /**
     * Holds the base context from attachBaseContext until onCreate replaces it with the
     * application context.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private void initMainProcess() {
        // Compares the running process name with the manifest process name, so secondary processes
        // skip the version check.
        if (TextUtils.equals(Utils.getCurrentProcessName(this), getApplicationInfo().processName)) {
            Utils.checkAppVersion(this);
        }
    }

    private void registerBootReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        if (null == bootReceiver) {
            bootReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                        AssistantSettings.init(context);
                        Log.d("AssistantApp", "init task when boot completed");
                        // One-shot: once settings are initialized, the receiver removes itself.
                        unregisterBootReceiver();
                    }
                }
            };
        }
        registerReceiver(bootReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    }

    private void unregisterBootReceiver() {
        if (null != bootReceiver) {
            try {
                // Unregistering a receiver that is not registered throws, so failures are only
                // logged.
                unregisterReceiver(bootReceiver);
            } catch (Throwable e) {
                LogTag.logInfo("unregisterReceiver BootReceiver failed: " + e.toString());
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = base;

        // While Utils.isUserLocked reports true, settings setup waits for the boot-completed
        // broadcast instead.
        if (!Utils.isUserLocked(base)) {
            AssistantSettings.init(base);
        } else {
            registerBootReceiver();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AutoDensityConfig.init(this);
        EntryManager.init(getAppContext());
        StatHelper.init(this);
        initMainProcess();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        StatHelper.release(this);
    }
}
