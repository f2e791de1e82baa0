package com.miui.touchassistant.entries;

import android.content.ComponentName;

/**
 * Entry keys. An app entry's key is its component, flattened ("package/class"), so it contains the
 * package name. Toggle keys start with "toggle_"; the fixed functions have the keys below.
 */
public class Entries {
    public static final String KEY_ONE_HANDED_MODE = "one_handed_mode";
    public static final String KEY_SCAN_TO_PAY = "scan_to_pay";
    public static final String KEY_PAYMENT_CODE = "payment_code";

    public static boolean isActivityEntry(String key) {
        return toComponentName(key) != null;
    }

    public static ComponentName toComponentName(String key) {
        return key == null ? null : ComponentName.unflattenFromString(key);
    }

    /**
     * The app's own functions (toggles and fixed functions) take the primary icon layout, apps the
     * secondary one.
     */
    public static boolean isPrimaryEntry(String key) {
        return !isActivityEntry(key);
    }
}
