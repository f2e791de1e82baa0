/*
 * Watches package added and removed broadcasts and tells a listener which stored entry matched the
 * changed package. The constructor loads the entry list from AssistantSettings, and register()
 * subscribes with a non-exported filter on the package scheme. Each broadcast is re-posted to a
 * Handler before matching. On a match, EntryManager.updateEntry runs and the listener gets the
 * entry and its index. unregister() drops the context and the listener.
 */
package com.miui.touchassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.LogTag;

import java.util.List;

public class PackageChangedReceiver extends BroadcastReceiver {
    private Context context;
    private List<String> entries;
    private EntryUpdatedListener listener;

    public interface EntryUpdatedListener {
        void onEntryRemoved(int index, String entry);
    }

    public PackageChangedReceiver(Context context, EntryUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        loadEntries();
    }

    private void handlePackageChange(Intent intent) {
        // A change whose handling runs after unregister() has no one left to tell.
        if (listener == null) {
            return;
        }
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction()) ||
                "android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
            if (intent.getDataString() != null && intent.getDataString().startsWith("package:")) {
                // strip the "package:" prefix
                String packageName = intent.getDataString().substring(8);
                for (int i = 0; i < entries.size(); i++) {
                    String entry = entries.get(i);
                    // This is a substring match, so package com.ex also matches an entry
                    // containing com.example, and only the first matching entry is reported.
                    if (entry.contains(packageName)) {
                        LogTag.logVerbose("PackageChangedReceiver onReceive and entry = " + entry);
                        EntryManager.updateEntry(entry);
                        listener.onEntryRemoved(i, entry);
                        return;
                    }
                }
            }
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void loadEntries() {
        entries = AssistantSettings.getEntries(context);
    }

    /**
     * Because both fields are nulled, a later register() would throw, and any pending posted
     * handling finds no listener.
     */
    public void unregister() {
        context.unregisterReceiver(this);
        context = null;
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handling is deferred to a Handler on the receiving thread's Looper, so it can run after
        // unregister().
        new Handler().post(() -> handlePackageChange(intent));
    }
}
