/*
 * Reads and writes the assistant's settings through static methods. The enabled value goes through
 * Settings.System and the rest through one private SharedPreferences file. List settings are
 * stored as one comma-joined string, with shared helpers that read, deduplicate and rewrite it.
 * Changes to the entries and to the motion behaviour are announced through AssistantProvider's
 * URI, so running components can react to them. getPositionY and getSlideDistanceThreshold take no
 * Context and use the one stored by init, so init must run before either is called.
 */
package com.miui.touchassistant.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.touchassistant.R;
import com.miui.touchassistant.entries.EntryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The assistant's settings: the enabled flag is the system setting "touch_assistant_enabled", the
 * rest live in the "settings" preferences. Each list getter returns a fresh list, so callers may
 * change it, or walk it while removing from the same setting.
 */
public class AssistantSettings {
    private static final String KEY_ENABLED = "touch_assistant_enabled";
    private static final String KEY_MOTION_BEHAVIOR = "key_motion_behavior";
    private static final String KEY_ENTRIES = "key_entries";
    private static final String KEY_AUTO_HIDE = "key_three_seconds_auto_hide";
    private static final String KEY_HIDE_WHEN_FULLSCREEN = "key_hide_when_fullscreen";
    private static final String KEY_LEFT_HAND = "key_left_hand";
    private static final String KEY_POSITION_Y = "key_position_y";
    private static final String KEY_EDGE_DISTANCE = "key_edge_distance";
    private static final String KEY_AUTO_HIDE_PACKAGES = "key_auto_hide_packages";
    private static final String KEY_SCAN_TO_PAY_APPS = "key_scan_to_pay_apps";
    private static final String KEY_PAYMENT_CODE_APPS = "key_payment_code_apps";

    /**
     * Set only by init; getPositionY and getSlideDistanceThreshold read it, and without init they
     * fail on a null reference.
     */
    private static Context context;

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        // Keeps the application context when there is one, so this static field holds no activity
        // alive; falls back to the given context otherwise.
        AssistantSettings.context = appContext != null ? appContext : context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * An absent key and an empty string both give an empty list; "a,b" gives [a, b]. String.split
     * drops trailing empty pieces, so "a," also reads back as [a].
     */
    private static ArrayList<String> getList(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    /**
     * Items are joined with commas and split on them again, so an item that contains a comma reads
     * back as two items.
     */
    private static void putList(Context context, String key, List<String> list) {
        prefs(context).edit().putString(key, TextUtils.join(",", list)).apply();
    }

    /**
     * Adds an item only when it is not already present, so lists hold no duplicates; an item that
     * is already there causes no write.
     */
    private static void addToList(Context context, String key, String item) {
        ArrayList<String> list = getList(context, key);
        if (!list.contains(item)) {
            list.add(item);
            putList(context, key, list);
        }
    }

    /**
     * ArrayList.remove drops only the first equal item, and the list is written back only if
     * something was removed.
     */
    private static void removeFromList(Context context, String key, String item) {
        ArrayList<String> list = getList(context, key);
        if (list.remove(item)) {
            putList(context, key, list);
        }
    }

    /**
     * 0 is off and 1 on; tablets may store other values.
     */
    public static int getEnabledValue(Context context) {
        // Reads 0 when the setting has never been written.
        return Settings.System.getInt(context.getContentResolver(), KEY_ENABLED, 0);
    }

    public static boolean isEnabled(Context context) {
        // Any positive stored value counts as enabled, not just 1.
        return getEnabledValue(context) > 0;
    }

    public static void setEnabled(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(), KEY_ENABLED, value);
    }

    /**
     * "0" is sliding, "1" clicking.
     */
    public static String getMotionBehavior(Context context) {
        return prefs(context).getString(KEY_MOTION_BEHAVIOR, "0");
    }

    public static void setMotionBehavior(Context context, String motionBehavior) {
        prefs(context).edit().putString(KEY_MOTION_BEHAVIOR, motionBehavior).apply();
        // Notifies on the base URI with "key_motion_behavior" appended, so an observer can tell
        // this change apart from an entries change.
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(AssistantProvider.CONTENT_URI, KEY_MOTION_BEHAVIOR), null);
    }

    public static ArrayList<String> getEntries(Context context) {
        // An absent key means the entries were never saved, and the defaults apply. A saved empty
        // list is stored as "" and reads back as an empty list, not as the defaults.
        if (!prefs(context).contains(KEY_ENTRIES)) {
            return new ArrayList<>(EntryManager.getDefaultEntries());
        }
        return getList(context, KEY_ENTRIES);
    }

    /**
     * The panel's entries: the saved ones that this device can run.
     */
    public static ArrayList<String> getActivatedEntries(Context context) {
        ArrayList<String> entries = getEntries(context);
        // Filters a fresh copy, so the saved list keeps entries this device cannot run.
        entries.removeIf(entry -> !EntryManager.isEntrySupported(entry));
        return entries;
    }

    public static void setEntries(Context context, List<String> entries) {
        putList(context, KEY_ENTRIES, entries);
        // Notifies on the base URI itself; the write uses apply(), which updates the in-memory
        // preferences at once, so an observer that reads the entries on notification already sees
        // the new list.
        context.getContentResolver().notifyChange(AssistantProvider.CONTENT_URI, null);
    }

    public static boolean isAutoHideEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_HIDE, false);
    }

    public static void setAutoHideEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AUTO_HIDE, enabled).apply();
    }

    public static boolean isHideWhenFullscreen(Context context) {
        return prefs(context).getBoolean(KEY_HIDE_WHEN_FULLSCREEN, false);
    }

    public static void setHideWhenFullscreen(Context context, boolean hide) {
        prefs(context).edit().putBoolean(KEY_HIDE_WHEN_FULLSCREEN, hide).apply();
    }

    public static boolean isLeftHand(Context context) {
        return prefs(context).getBoolean(KEY_LEFT_HAND, false);
    }

    public static void setLeftHand(Context context, boolean leftHand) {
        prefs(context).edit().putBoolean(KEY_LEFT_HAND, leftHand).apply();
    }

    /**
     * Defaults to the middle of the screen.
     */
    public static int getPositionY() {
        // With nothing saved on a 2340-pixel-high display, this returns 1170. It uses the static
        // context, so it needs init first.
        return prefs(context).getInt(KEY_POSITION_Y,
                context.getResources().getDisplayMetrics().heightPixels / 2);
    }

    public static void setPositionY(int positionY) {
        prefs(context).edit().putInt(KEY_POSITION_Y, positionY).apply();
    }

    /**
     * -1 means the default distance.
     */
    public static int getEdgeDistance(Context context) {
        // Callers must treat the -1 default as "use the built-in distance", not as a pixel value.
        return prefs(context).getInt(KEY_EDGE_DISTANCE, -1);
    }

    public static void setEdgeDistance(Context context, int distance) {
        prefs(context).edit().putInt(KEY_EDGE_DISTANCE, distance).apply();
    }

    /**
     * A slide that leaves the panel's half height is a drag of the ball, not a slide to an icon.
     */
    public static float getSlideDistanceThreshold() {
        // getDimension returns pixels as a float; for a panel height of 300 px the threshold is
        // 150.0.
        return context.getResources().getDimension(R.dimen.float_panel_height) / 2;
    }

    public static ArrayList<String> getAutoHidePackages(Context context) {
        return getList(context, KEY_AUTO_HIDE_PACKAGES);
    }

    public static void addAutoHidePackage(Context context, String packageName) {
        addToList(context, KEY_AUTO_HIDE_PACKAGES, packageName);
    }

    public static void removeAutoHidePackage(Context context, String packageName) {
        removeFromList(context, KEY_AUTO_HIDE_PACKAGES, packageName);
    }

    public static ArrayList<String> getScanToPayApps(Context context) {
        return getList(context, KEY_SCAN_TO_PAY_APPS);
    }

    public static void addScanToPayApp(Context context, String packageName) {
        addToList(context, KEY_SCAN_TO_PAY_APPS, packageName);
    }

    public static void removeScanToPayApp(Context context, String packageName) {
        removeFromList(context, KEY_SCAN_TO_PAY_APPS, packageName);
    }

    public static ArrayList<String> getPaymentCodeApps(Context context) {
        return getList(context, KEY_PAYMENT_CODE_APPS);
    }

    public static void addPaymentCodeApp(Context context, String packageName) {
        addToList(context, KEY_PAYMENT_CODE_APPS, packageName);
    }

    public static void removePaymentCodeApp(Context context, String packageName) {
        removeFromList(context, KEY_PAYMENT_CODE_APPS, packageName);
    }
}
