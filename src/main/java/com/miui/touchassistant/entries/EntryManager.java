package com.miui.touchassistant.entries;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.miui.touchassistant.R;
import com.miui.touchassistant.util.LiteToggleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows every entry key: the toggles of LiteToggleManager, the fixed functions, and app components.
 * Infos of toggles and fixed functions are built once; app infos are cached per key until
 * updateEntry drops them.
 */
public class EntryManager {
    private static final Map<String, Integer> sToggleTypes = new HashMap<>();
    private static final Map<String, EntryInfo> sEntries = new LinkedHashMap<>();
    private static final Map<String, EntryInfo> sAppEntries = new HashMap<>();
    private static final String[] DEFAULT_ENTRIES = {"toggle_screenshot", "toggle_lock",
            Entries.KEY_ONE_HANDED_MODE, "toggle_wifi", "toggle_bluetooth"};
    private static Context sContext;

    static {
        addToggle("toggle_screenshot", LiteToggleManager.TOGGLE_SCREENSHOT, R.drawable.entry_screenshot);
        addToggle("toggle_lock", LiteToggleManager.TOGGLE_LOCK, R.drawable.entry_lock);
        addToggle("toggle_wifi", LiteToggleManager.TOGGLE_WIFI, R.drawable.entry_wifi);
        addToggle("toggle_bluetooth", LiteToggleManager.TOGGLE_BLUETOOTH, R.drawable.entry_bluetooth);
        addToggle("toggle_data", LiteToggleManager.TOGGLE_DATA, R.drawable.entry_data);
        addToggle("toggle_rotate", LiteToggleManager.TOGGLE_ROTATE, R.drawable.entry_rotate);
        addToggle("toggle_ringer", LiteToggleManager.TOGGLE_RINGER, R.drawable.entry_ringer);
        addToggle("toggle_vibrate", LiteToggleManager.TOGGLE_VIBRATE, R.drawable.entry_vibrate);
        addToggle("toggle_torch", LiteToggleManager.TOGGLE_TORCH, R.drawable.entry_torch);
        sEntries.put(Entries.KEY_ONE_HANDED_MODE, new NormalEntryInfo(Entries.KEY_ONE_HANDED_MODE,
                R.drawable.entry_one_handed_mode, R.string.entry_one_handed_mode));
        sEntries.put(Entries.KEY_SCAN_TO_PAY, new NormalEntryInfo(Entries.KEY_SCAN_TO_PAY,
                R.drawable.entry_scan_to_pay, R.string.entry_scan_to_pay));
        sEntries.put(Entries.KEY_PAYMENT_CODE, new NormalEntryInfo(Entries.KEY_PAYMENT_CODE,
                R.drawable.entry_payment_code, R.string.entry_payment_code));
    }

    private static void addToggle(String key, int type, int iconRes) {
        sToggleTypes.put(key, type);
        sEntries.put(key, new ToggleEntryInfo(key, iconRes));
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Toggles and fixed functions, in the order the picker lists them.
     */
    public static List<EntryInfo> getFunctionEntries() {
        return new ArrayList<>(sEntries.values());
    }

    /**
     * Any key that is no toggle or fixed function is taken as an app key.
     */
    public static EntryInfo getEntryInfo(String key) {
        EntryInfo info = sEntries.get(key);
        if (info != null) {
            return info;
        }
        synchronized (sAppEntries) {
            info = sAppEntries.get(key);
            if (info == null) {
                info = new AppEntryInfo(key);
                sAppEntries.put(key, info);
            }
            return info;
        }
    }

    /**
     * The LiteToggleManager.TOGGLE_* id of a toggle key, -1 for any other key.
     */
    public static int getToggleType(String key) {
        Integer type = sToggleTypes.get(key);
        return type == null ? -1 : type;
    }

    public static void updateEntry(String key) {
        synchronized (sAppEntries) {
            sAppEntries.remove(key);
        }
    }

    public static List<String> getDefaultEntries() {
        return new ArrayList<>(Arrays.asList(DEFAULT_ENTRIES));
    }

    /**
     * A toggle or fixed function is supported when it can be selected here; an app when its
     * activity is installed.
     */
    public static boolean isEntrySupported(String key) {
        EntryInfo info = sEntries.get(key);
        if (info != null) {
            return info.isSelectable();
        }
        ComponentName component = Entries.toComponentName(key);
        if (component == null) {
            return false;
        }
        try {
            sContext.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
