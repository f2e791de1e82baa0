/*
 * Runs the assistant as a started service. onCreate wires up the lock-task helper, the toggle
 * manager, the package receiver and two settings observers, then builds the window helper that
 * onStartCommand shows. Every start re-checks the enabled setting, so a start while the assistant
 * is disabled stops the service. A start carrying the reload action first resets the settings to
 * the default entries and replaces the window helper. The observers' handlers are created with the
 * service on the main thread, so their callbacks land there; onDestroy undoes onCreate's
 * registrations.
 */
package com.miui.touchassistant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.floating.AssistantWindowHelper;
import com.miui.touchassistant.receiver.PackageChangedReceiver;
import com.miui.touchassistant.settings.AssistantProvider;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.CompatUtils;
import com.miui.touchassistant.util.LiteToggleManager;
import com.miui.touchassistant.util.LockTaskUtils;

/**
 * Keeps the floating ball on screen while the assistant is enabled. It owns the ball's windows,
 * the toggle manager whose changes update the panel, and the package watcher whose removed
 * entries rebuild it and which reloads the entries whenever they change; turning the assistant
 * off removes the windows and stops the service.
 */
public class CoreService extends Service implements LiteToggleManager.OnToggleChangedListener,
        PackageChangedReceiver.EntryUpdatedListener {

    private AssistantWindowHelper windowHelper;
    private LiteToggleManager toggleManager;
    private PackageChangedReceiver packageChangedReceiver;

    /**
     * Only a switch to disabled is handled; a switch to enabled does nothing here, and the ball
     * appears only through onStartCommand calling show.
     */
    private final ContentObserver enabledObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (!AssistantSettings.isEnabled(CoreService.this)) {
                // The windows go before stopSelf. onDestroy calls destroy again, which removes
                // nothing further because removeWindow skips views that have no parent.
                windowHelper.destroy();
                stopSelf();
            }
        }
    };

    private final ContentObserver entriesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            packageChangedReceiver.loadEntries();
        }
    };

    /**
     * Whether the device has a torch for the torch entry.
     */
    public static boolean isTorchSupported() {
        // With no app context the answer is false instead of a null dereference.
        Context context = AssistantApp.getAppContext();
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LockTaskUtils.getInstance().initialize(this);
        toggleManager = LiteToggleManager.createInstance(this);
        toggleManager.setOnToggleChangedListener(this);
        packageChangedReceiver = new PackageChangedReceiver(this, this);
        packageChangedReceiver.register();
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("touch_assistant_enabled"), false, enabledObserver);
        getContentResolver().registerContentObserver(AssistantProvider.CONTENT_URI, false, entriesObserver);
        windowHelper = new AssistantWindowHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart passes a null intent, so the action is null and only the enabled check,
        // show and the return run.
        String action = intent != null ? intent.getAction() : null;
        if ("com.miui.touchassistant.RELOAD".equals(action)) {
            // commit writes synchronously, so the cleared values are in place before the following
            // steps read or write settings.
            getSharedPreferences("settings", MODE_PRIVATE).edit().clear().commit();
            AssistantSettings.setEntries(this, EntryManager.getDefaultEntries());
            packageChangedReceiver.loadEntries();
            // The old helper's windows go before a new helper is built from the reset settings;
            // the show call below then adds the new ball, since it is not attached yet.
            windowHelper.destroy();
            windowHelper = new AssistantWindowHelper(this);
            CompatUtils.sendBroadcastAsCurrentUser(this,
                    new Intent("miui.action.TOUCHASSISTANT_RESTORED_COMPLETED"));
        }
        if (!AssistantSettings.isEnabled(this)) {
            stopSelf();
            // NOT_STICKY keeps the system from restarting a service that has nothing to show.
            return START_NOT_STICKY;
        }
        windowHelper.show();
        // Edge mode is set after show, so the ball it brings back out is already on screen.
        if ("com.miui.touchassistant.ACTION_ENTER_SET_EDGE_MODE".equals(action)) {
            windowHelper.setEdgeMode(true);
        } else if ("com.miui.touchassistant.ACTION_CANCEL_SET_EDGE_MODE".equals(action)) {
            windowHelper.setEdgeMode(false);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowHelper.destroy();
        getContentResolver().unregisterContentObserver(enabledObserver);
        getContentResolver().unregisterContentObserver(entriesObserver);
        packageChangedReceiver.unregister();
        toggleManager.removeToggleChangedListener(this);
        toggleManager.onDestroy();
        LockTaskUtils.getInstance().release(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets no interface.
        return null;
    }

    @Override
    public void onToggleChanged(int toggle) {
        // updatePanelIcons does nothing while the panel is closed.
        windowHelper.updatePanelIcons();
    }

    @Override
    public void onEntryRemoved(int index, String entry) {
        // The entries are reloaded before the rebuild so that the panel draws the reloaded list;
        // rebuildPanel is skipped while the panel is closed.
        packageChangedReceiver.loadEntries();
        windowHelper.rebuildPanel();
    }
}
