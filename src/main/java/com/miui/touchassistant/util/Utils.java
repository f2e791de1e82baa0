/*
 * Static helpers for the touch assistant. They check the device and build through system
 * properties, Settings values and hidden platform members reached by reflection. Launch helpers go
 * through startActivitySafely, which falls back to a market page when an app cannot start.
 * One-time migration steps keep their done-flags in the pref_version preferences file:
 * checkAppVersion compares the stored version with a fixed build number and runs
 * onAppVersionUpgrade. Layout helpers turn navigation mode, gesture line, multi-window and
 * one-handed state into insets and offsets; getBottomInset reaches isInMultiWindowBottom, which
 * chains getOwnTaskInfo and getTaskBounds. The only shared mutable state is the cached status bar
 * height.
 */
package com.miui.touchassistant.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.touchassistant.AssistantApp;
import com.miui.touchassistant.R;
import com.miui.touchassistant.stat.StatHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import miui.app.MiuiFreeFormManager;
import miui.os.Build;
import miui.theme.ThemeManagerHelper;

import miuix.core.util.SystemProperties;

import navigation.NavigationModeHelper;

import window.HandyModeHelper;
import window.WindowManagerHelper;

public class Utils {

    /**
     * Cached status bar height in pixels, where -1 means not yet read. The first
     * getStatusBarHeight call replaces it with 0 or the resource value. It is not synchronized, so
     * two threads calling first may both read the resource.
     */
    private static int statusBarHeight = -1;

    public static boolean isInternationalBuild(){
        return Build.IS_INTERNATIONAL_BUILD;
    }

    //用于判断是否为日区设备
    public static boolean isJapanRegion() {
        // equals is called on the literal, so a null or any other region value returns false
        // instead of throwing.
        String region = SystemProperties.get("ro.miui.customized.region");
        Log.d("ScreenRecorder:Utils", "region = " + region);
        return "jp_kd".equals(region);
    }

    public static boolean isKeyguardLocked(Context context) {
        // The service is looked up by its raw name "keyguard". The result is true while the
        // keyguard restricts input.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isMiuiOs() {
        // Two properties are checked in turn: a UI version code of 10 or more, or any positive OS
        // version code. When neither is set, both reads default to 0 and the result is false.
        if (SystemProperties.getInt("ro.miui.ui.version.code", 0) >= 10) {
            return true;
        }
        return (SystemProperties.getInt("ro.mi.os.version.code", 0) > 0);
    }

    public static boolean isTransparentDrawable(Context context, int id) {
        // Only a ColorDrawable can pass; any other drawable class returns false, even one with
        // transparent pixels. Color.TRANSPARENT is 0, so a color with zero alpha but nonzero RGB,
        // such as 0x00FFFFFF, does not match.
        Drawable drawable = context.getResources().getDrawable(id);
        if (!(drawable instanceof ColorDrawable)) {
            return false;
        }
        return (((ColorDrawable) drawable).getColor() == Color.TRANSPARENT);
    }

    public static boolean isDeviceProvisioned(Context context) {
        // Any nonzero value counts as provisioned. A missing setting falls back to 0 and reads as
        // not provisioned.
        return (0 != Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 0));
    }

    /**
     * The size bits are compared for equality with LARGE, so an XLARGE layout is only reported
     * when Build.IS_TABLET is set.
     */
    public static boolean isTablet(Context context) {
        // Either the build flag or a large screen layout is enough to report a tablet.
        boolean isLargeScreen = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (Build.IS_TABLET || isLargeScreen);
    }

    public static boolean isSuperAi() {
        // Several cases all throw into the catch and leave the result false: a missing voice
        // assistant package, a null metaData bundle, an absent key (null unboxed to boolean), or a
        // non-Boolean value.
        boolean isSuperAi = false;
        try {
            Context context = AssistantApp.getAppContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.miui.voiceassist",
                    PackageManager.GET_META_DATA);
            isSuperAi = (Boolean) info.metaData.get("is_super_ai");
        } catch (Exception e) {
            LogTag.logInfo("isSuperAi Exception:" + e.getMessage());
        }
        LogTag.logVerbose("isSuperAi:" + isSuperAi);
        return isSuperAi;
    }

    public static boolean isGestureVersionThree(Context context) {
        boolean isOn = false;
        try {
            // MiuiSettings$Global is reached by reflection. If the class or method is absent, or
            // the call fails or returns null, the error is printed and false is returned.
            Class<?> miuiSettingClass = Class.forName("android.provider.MiuiSettings$Global");
            Method getBooleanMethod = miuiSettingClass.getDeclaredMethod("getBoolean", new Class[] {
                    ContentResolver.class, String.class });
            getBooleanMethod.setAccessible(true);
            // getBoolean is static, so the receiver passed to invoke is null.
            isOn = (Boolean) getBooleanMethod.invoke(null, new Object[] { context.getContentResolver(),
                    "use_gesture_version_three" });
            return isOn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOn;
    }

    public static boolean isMobileDataSupported(Context context) {
        // Calls isNetworkSupported(0) on the connectivity service through ReflectUtil and reads
        // its boolean result. The 0 is declared with Integer.TYPE so it matches a primitive int
        // parameter.
        ReflectUtil.ReflAgent reflAgent = ReflectUtil.ReflAgent.of(context.getApplicationContext()
                .getSystemService("connectivity"));
        boolean isSupport = reflAgent.callMethod("isNetworkSupported", new Class[] { Integer.TYPE },
                new Object[] { Integer.valueOf(0) }).booleanResult();
        LogTag.logError("isSupportMobileData(), isSupport = " + isSupport);
        return isSupport;
    }

    public static boolean isTalkBackEnabled(Context context) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        // Matches either the full or the short component form of the TalkBack service anywhere in
        // the setting's string. An unset or empty setting returns false before contains is
        // reached.
        return !TextUtils.isEmpty(enabledServices) && (enabledServices.contains("com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService")
                || enabledServices.contains("com.google.android.marvin.talkback/.TalkBackService"));
    }

    /**
     * Also true when no UserManager is available, since isUserUnlocked treats a null manager as
     * locked.
     */
    public static boolean isUserLocked(Context context) {
        return !isUserUnlocked(context);
    }

    private static boolean isUserUnlocked(Context context) {
        UserManager userManager = (UserManager) context.getSystemService("user");
        return userManager != null && userManager.isUserUnlocked();
    }

    public static void launchComponent(Context context, ComponentName component) {
        // Theme manager launches are stopped with a toast when theming is disabled, before any
        // intent is built. loadLaunchableApps filters the same entry out of its list.
        if ("com.android.thememanager".equals(component.getPackageName()) && ThemeManagerHelper.needDisableTheme(context)) {
            Toast.makeText(context, R.string.toast_theme_disabled, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        // NEW_TASK lets a non-activity context start the activity. RESET_TASK_IF_NEEDED resets an
        // existing task of that app when it is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setComponent(component);
        startActivitySafely(context, intent, component.getPackageName());
    }

    public static void openUri(Context context, String clickPkg, Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        // clickPkg only drives the installed check and the market fallback in startActivitySafely.
        // It does not limit which app handles the uri.
        startActivitySafely(context, intent, clickPkg);
    }

    public static void startActivitySafely(Context context, Intent intent, String clickPkg) {
        try {
            // getPackageInfo throws for a package that is not installed, which jumps to the catch
            // before anything is started. A null or empty clickPkg skips this check.
            if (!TextUtils.isEmpty(clickPkg)) {
                context.getPackageManager().getPackageInfo(clickPkg, 0);
            }
            // Keyguard dismissal is requested before the start so that it applies to the activity
            // being launched.
            CompatUtils.tryDismissKeyguardOnNextActivity();
            CompatUtils.startActivityAsCurrentUser(context, intent);
        } catch (Exception e) {
            // Without a package name, a failure is swallowed silently. Otherwise a toast is shown
            // and the market details page for that package is opened.
            if (!TextUtils.isEmpty(clickPkg)) {
                LogTag.logWarning("failed to start " + clickPkg, e);
                Toast.makeText(context, R.string.toast_start_failed, Toast.LENGTH_LONG).show();
                openMarketPage(context, clickPkg);
            }
        }
    }

    public static void launchPackage(Context context, String clickPkg) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(clickPkg);
        // If there is no launcher intent, a bare MAIN intent limited to the package is used. If
        // nothing in it resolves, startActivitySafely catches the failure and falls back to the
        // market page.
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(clickPkg);
            intent.setAction("android.intent.action.MAIN");
        }
        startActivitySafely(context, intent, clickPkg);
    }

    public static boolean isAvailable() {
        return true;
    }

    /**
     * Rewrites the list in place and returns the same instance. Elements must be Strings or null,
     * and a null element stays null. Example: [com.miui.themestore, x] becomes
     * [com.android.thememanager, x].
     */
    public static ArrayList replaceThemeStorePackages(ArrayList packages) {
        if (packages == null) {
            return null;
        }
        for (int i = 0; i < packages.size(); i++) {
            String name = (String) packages.get(i);
            packages.set(i, mapThemePackage(name));
        }
        return packages;
    }

    public static String mapThemePackage(String name) {
        if (name == null) {
            return null;
        }
        // Both theme package names map to the same package; every other name passes through
        // unchanged.
        if ("com.miui.themestore".equals(name) || "com.android.thememanager".equals(name)) {
            return "com.android.thememanager";
        }
        return name;
    }

    /**
     * Moves the settings file and the default preferences file from one storage context to
     * another, once. A null argument falls back to the app context or to its device-protected
     * storage context.
     */
    public static void movePreferences(Context from, Context to) {
        if (from == null)
            from = AssistantApp.getAppContext();
        if (to == null)
            to = AssistantApp.getAppContext().createDeviceProtectedStorageContext();
        // The moved marker lives in the destination, so once it is set every later call returns at
        // once.
        SharedPreferences preferences = to.getSharedPreferences("pref_move_history", Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
        if (preferences.getBoolean("pref_moved", false)) {
            return;
        }
        String name = null;
        boolean success = true;
        String[] fileNames = new String[2];
        fileNames[0] = "settings";
        fileNames[1] = PreferenceManager.getDefaultSharedPreferencesName(to);
        for (int j = 0; j < 2; ++j) {
            name = fileNames[j];
            // Because && short-circuits, a failed move skips the remaining file. For example, if
            // settings fails, the default file is not tried and pref_moved stays false, so the
            // whole move is retried on the next call.
            success = (success) && (to.moveSharedPreferencesFrom(from, name));
            LogTag.logVerbose("moveSharedPreferencesFrom" + " and the name is " + name + ", success: " + success);
        }
        if (success) {
            // commit writes synchronously, so the marker is stored before the method returns.
            preferences.edit().putBoolean("pref_moved", true).commit();
        }
    }

    public static boolean isMiuiFlagSet(Intent intent) {
        // Tests bit 4 of the flags. A null intent, or a failed reflective read (which gives 0),
        // yields false.
        return intent != null && (getMiuiFlags(intent) & 4) != 0;
    }

    private static void onAppVersionUpgrade(int oldVersion, int newVersion, Context context) {
        LogTag.logVerbose("onAppVersionUp oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Each step runs when the stored version is below its threshold. On a first run the stored
        // value is the default 0, which is below both thresholds, so both steps run. Each step
        // also keeps its own done-flag, so a repeated upgrade does not resend its broadcast.
        if (oldVersion < 90005070) {
            updateSettingsSearchKeywords(context);
        }
        if (oldVersion < 160000080) {
            updateClearKeyguardSetting(context);
        }
        SharedPreferences preferences = context.getSharedPreferences("pref_version",
                Context.MODE_PRIVATE);
        // The new version is stored even if a step failed, since both steps catch their own
        // exceptions. apply writes asynchronously.
        preferences.edit().putInt("key_app_version", newVersion).apply();
    }

    public static void openMarketPage(Context context, String targetPackage) {
        // The ref and back query parameters are added beside the target package id.
        String url = String.format("market://details?id=%s&ref=touchassistant&back=true",
                targetPackage);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        CompatUtils.startActivityAsCurrentUser(context, intent);
        // The stat event is recorded only after the start call returns.
        StatHelper.recordCountEvent("open_mi_market");
    }

    public static void checkAppVersion(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("pref_version", Context.MODE_PRIVATE);
            int oldVersion = preferences.getInt("key_app_version", 0);
            // The target is a fixed number, so any stored value that differs triggers the upgrade
            // path. This includes a lower version and the default 0.
            int newVersion = 160000181;
            if (oldVersion != newVersion) {
                onAppVersionUpgrade(oldVersion, newVersion, context);
            }
        } catch (Exception e) {
            LogTag.logInfo("parseAppVersion  Exception " + e.getMessage());
        }
    }

    public static void replaceFragment(FragmentManager fm, int viewId, Fragment fragment,
            String key) {
        // A fragment already registered under this tag makes the call a no-op, so repeated calls
        // do not stack copies. Unlike addFragmentWithAnimation there is no isStateSaved check, so
        // callers must call this before the state is saved or commit throws IllegalStateException.
        if (fm.findFragmentByTag(key) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(viewId, fragment, key);
            transaction.commit();
        }
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static int getMiuiFlags(Intent intent) {
        try {
            // getMiuiFlags is called on the intent by reflection with no arguments. Any failure,
            // including a missing method or a null result being unboxed, is logged and 0 is
            // returned.
            int ret = (Integer) ReflectUtil.invokeMethod(intent, "getMiuiFlags", null, null);
            LogTag.logWithTag("ScreenRecorder:Utils", "getMiuiFlags success");
            return ret;

        } catch (Exception e) {
            LogTag.logWithTagAndLevel("ScreenRecorder:Utils", "getMiuiFlags failed: " + e);
        }
        return 0;
    }

    public static void sendStatEvent(Context context, String category, String event) {
        // Asks the gallery app to count an event by broadcast; setPackage limits delivery to that
        // package.
        Intent intent = new Intent("com.miui.gallery.intent.action.SEND_STAT");
        intent.setPackage("com.miui.gallery");
        intent.putExtra("stat_type", "count_event");
        intent.putExtra("category", category);
        intent.putExtra("event", event);
        CompatUtils.sendBroadcastAsCurrentUser(context, intent);
    }

    /**
     * Queries launcher activities on a background AsyncTask. A list with one entry per package,
     * sorted by label, is passed to callback in onPostExecute.
     */
    public static void loadLaunchableApps(Context context, Callback callback, final boolean addHome) {
        // The context and callback are held weakly, so the pending task keeps neither alive. If
        // either reference is cleared, the result is dropped and the callback is never called.
        final WeakReference contextRef = new WeakReference(context.getApplicationContext());
        final WeakReference callbackRef = new WeakReference(callback);
        new AsyncTask<Void, Void, List<ResolveInfo>>() {
            @Override
            protected List<ResolveInfo> doInBackground(Void... params) {
                Context context = (Context) contextRef.get();
                if (context == null) {
                    return null;
                }
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                List infos = pm.queryIntentActivities(intent, 0);
                // With addHome set, home-screen activities are appended to the same list before
                // de-duplication.
                if (addHome) {
                    infos.addAll(pm.queryIntentActivities(new Intent("android.intent.action.MAIN",
                            null).addCategory("android.intent.category.HOME"), 0));
                }
                Set packageNames = new HashSet();

                Iterator iterator = infos.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo info = (ResolveInfo)iterator.next();
                    // Set.add returns false for a package already seen, so only the first activity
                    // of each package is kept. For example, a package with two launcher entries
                    // keeps the one the query returned first.
                    if (!packageNames.add(info.activityInfo.packageName)) {
                        iterator.remove();
                    }
                }
                // Sorting happens after de-duplication, so which entry a package keeps depends on
                // query order, not on its label.
                Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
                return infos;
            }

            @Override
            protected void onPostExecute(List<ResolveInfo> list) {
                Context context = (Context) contextRef.get();
                // A cleared context reference stays cleared, so this early return is the only path
                // that could have seen a null list from the background step.
                if (context == null) {
                    return;
                }
                // If the check itself fails, the theme manager entry is still removed.
                boolean needDisableTheme = true;
                try {
                    needDisableTheme = ThemeManagerHelper.needDisableTheme(context);
                } catch (Throwable e) {
                    LogTag.logInfo("failed to check needDisableTheme, " + e.toString());
                }
                if (needDisableTheme) {
                    ResolveInfo info = null;
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ResolveInfo next = (ResolveInfo) iterator.next();
                        // Only the first matching entry is removed. After de-duplication there is
                        // at most one entry per package.
                        if ("com.android.thememanager".equals(next.activityInfo.packageName)) {
                            info = next;
                            break;
                        }
                    }
                    if (info != null) {
                        list.remove(info);
                    }
                }
                Callback callback = (Callback) callbackRef.get();
                if (callback != null) {
                    callback.onResult(list);
                }
            }
        }.execute(new Void[0]);
    }

    public static void setForceDarkAllowed(View view, boolean forceDarkAllowed) {
        // View.setForceDarkAllowed exists from API 29 (Q), so older releases skip the call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(forceDarkAllowed);
        }
    }

    public static Context createDeviceProtectedContext(Context context) {
        // A null context falls back to the app context. The returned context uses device-protected
        // storage, which is readable before the user unlocks.
        if (context == null) {
            context = AssistantApp.getAppContext();
        }
        return context.createDeviceProtectedStorageContext();
    }

    public static void addFragmentWithAnimation(FragmentManager fm, int viewId, Fragment fragment,
            String key) {
        // Skipped when the tag already exists or when the state is already saved.
        if (fm.findFragmentByTag(key) == null && !fm.isStateSaved()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.animator.enter, R.animator.exit,
                    R.animator.pop_enter, R.animator.pop_exit);
            transaction.add(viewId, fragment, key);
            // Putting the add on the back stack means back removes the fragment, playing the
            // pop_enter and pop_exit animators.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public static float getHandyModeHeightOffset() {
        // While one-handed mode is active, the offset is 40% of the screen height; for example, a
        // 2400-pixel screen gives 960.0. Otherwise it is 0.
        return HandyModeUtils.isOneHandedModeActivated(AssistantApp.getAppContext()) ? 0.4F * getScreenHeight() : 0.0F;
    }

    public static void updateClearKeyguardSetting(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("pref_version",
                    Context.MODE_PRIVATE);
            // Runs at most once: the flag is set in pref_version after the broadcast, so later
            // calls skip it. A thrown exception is logged and leaves the flag unset.
            boolean isClearSetting = preferences.getBoolean("key_clear_settings_show_on_keyguard", false);
            if (!isClearSetting) {
                LogTag.logVerbose("clear_settings_show_on_keyguard  sendBroadcast ");
                // The broadcast is limited to the settings package. apply then stores the flag
                // asynchronously.
                context.sendBroadcast(new Intent("miui.intent.action.SEPARATE_APP_SEARCH_RESULT_UPDATE")
                        .setPackage("com.android.settings"));
                preferences.edit().putBoolean("key_clear_settings_show_on_keyguard", true).apply();
            }
        } catch (Exception e) {
            LogTag.logInfo("updateClearKeyGuardSetting  Exception " + e.getMessage());
        }
    }

    public static Context createThemedContext(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so resourceId holds the final style rather than an attribute
        // reference.
        activity.getTheme().resolveAttribute(androidx.preference.R.attr.preferenceTheme, value, true);
        int themeResId = value.resourceId;
        // A resourceId of 0 means the attribute resolved to no resource, so PreferenceThemeOverlay is used.
        if (themeResId == 0)
            themeResId = androidx.preference.R.style.PreferenceThemeOverlay;
        return new ContextThemeWrapper(activity, themeResId);
    }

    public static void updateSettingsSearchKeywords(Context context) {
        try {
            String device = Build.DEVICE;
            String rom = android.os.Build.VERSION.INCREMENTAL;
            LogTag.logVerbose("updateSettingsSearchKeywords  Build.DEVICE " + device + "  Build.VERSION.INCREMENTAL  " + rom);
            SharedPreferences preferences = context.getSharedPreferences("pref_version",
                    Context.MODE_PRIVATE);
            boolean isClearSetting = preferences.getBoolean("key_update_settings_search_keywords", false);
            LogTag.logVerbose("updateSettingsSearchKeywords  isClearSetting " + isClearSetting);
            // The broadcast goes out only for one device name combined with one of four listed ROM
            // increments, and only while key_update_settings_search_keywords is unset.
            if ((device.equals("corot"))) {
                if (("V14.0.1.0.TMLCNXM".equals(rom) || "V14.0.1.0.TMLCNDM".equals(rom) || "V14.0.2.0.TMLCNXM".equals(rom) || "V14.0.2.0.TMLCNDM".equals(rom)) && !isClearSetting) {
                    LogTag.logVerbose("updateSettingsSearchKeywords  sendBroadcast ");
                    // Here the flag is stored before the broadcast, the reverse of
                    // updateClearKeyguardSetting; either way a later call skips the broadcast.
                    preferences.edit().putBoolean("key_update_settings_search_keywords", true).apply();
                    context.sendBroadcast(new Intent("miui.intent.action.SEPARATE_APP_SEARCH_RESULT_UPDATE")
                            .setPackage("com.android.settings"));
                }
            }
        } catch (Exception e) {
            LogTag.logInfo("updateSettingsSearchKeywords  Exception " + e.getMessage());
        }
    }

    public static Rect getTaskBounds(ActivityManager.RunningTaskInfo taskInfo) {
        Rect bounds = null;
        try {
            // Walks TaskInfo.configuration, then its windowConfiguration, then mBounds by
            // reflection, opening each private field with setAccessible. Any failure along the
            // chain is logged and null is returned. This includes a null taskInfo, which makes
            // field.get throw.
            Field field = Class.forName("android.app.TaskInfo").getDeclaredField("configuration");
            field.setAccessible(true);
            Object configuration = field.get(taskInfo);
            LogTag.logVerbose("getBounds configuration => " + configuration);
            field = configuration.getClass().getDeclaredField("windowConfiguration");
            field.setAccessible(true);
            Object windowConfiguration = field.get(configuration);
            LogTag.logVerbose("getBounds windowConfiguration => " + windowConfiguration);
            field = windowConfiguration.getClass().getDeclaredField("mBounds");
            field.setAccessible(true);
            // The returned Rect is the field's own object, so a caller that modifies it changes
            // the task info's configuration.
            bounds = (Rect) field.get(windowConfiguration);
            LogTag.logVerbose("getBounds mBounds =>   " + bounds);
        } catch (Exception e) {
            LogTag.logInfo("getBounds error => " + e);

        }
        return bounds;
    }

    public static String getCurrentProcessName(Context context) {
        String current = null;
        // Matches this process's pid against the running process list and returns null when no
        // entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo next = iterator.next();
            if (next.pid == pid) {
                current = next.processName;
                break;
            }
        }
        return current;
    }

    public static float getDistance(MotionEvent eventOne, MotionEvent eventTwo) {
        // The Euclidean distance between the first pointer of each event, in their own
        // coordinates; for example, (0,0) and (3,4) give 5.0.
        float x = eventOne.getX() - eventTwo.getX();
        float y = eventOne.getY() - eventTwo.getY();
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getBottomInset(Context context) {
        // Under full-screen gestures, the navigation bar height is reported only on MIUI with
        // gesture version three and a visible gesture line; otherwise 0.
        if (isFullScreenGestureOn(context)) {
            if (isMiuiOs() && isGestureVersionThree(context) && isGestureLineVisible(context)) {
                return getNavigationBarHeight(context);
            }
        } else {
            // With a navigation bar, the HandyModeHelper inset applies outside multi-window. In
            // multi-window it applies only when this app's task sits in the lower part.
            if (!HandyModeHelper.isMultiWindowActive(context)) {
                return HandyModeHelper.getBottomInsetHeight(context);
            } else if (isInMultiWindowBottom(context)) {
                return HandyModeHelper.getBottomInsetHeight(context);
            }
        }
        return 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the dimension is not defined, which gives a height of 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static void getRealSize(Display display, Point size) {
        try {
            Class<?> clazz = Display.class;
            // First tries a hidden getRealSize(Point, boolean) overload with true. Any reflection
            // failure falls back to the public getRealSize(Point). Either way the result is
            // written into size.
            Method method = clazz.getDeclaredMethod("getRealSize", new Class[] { Point.class,
                    boolean.class });
            method.invoke(display, new Object[] { size, true });
        } catch (Exception e) {
            display.getRealSize(size);
        }
    }

    public static int getScreenHeight() {
        DisplayMetrics props = new DisplayMetrics();
        // The default display's metrics are read through the app context on each call; nothing is
        // cached.
        WindowManager manager = WindowManagerHelper.getWindowManager(AssistantApp.getAppContext());
        manager.getDefaultDisplay().getMetrics(props);
        return props.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Once set, the cached value is returned for any context. A missing resource caches 0, so
        // it is not looked up again.
        if (statusBarHeight >= 0)
            return statusBarHeight;
        Resources r = context.getResources();
        int id = r.getIdentifier("status_bar_height", "dimen", "android");

        statusBarHeight = 0;
        if (id > 0)
            statusBarHeight = r.getDimensionPixelSize(id);

        return statusBarHeight;
    }

    public static String getForegroundPackageName(Context context) {
        String pkgName = null;
        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (null != processes && !processes.isEmpty()) {
            // Takes the first package of the first entry in the process list. Returns null when
            // the list is null or empty, or that entry has no packages.
            String[] pkgList = processes.get(0).pkgList;
            if (pkgList.length > 0) {
                pkgName = pkgList[0];
            }
        }
        return pkgName;
    }

    public static ActivityManager.RunningTaskInfo getOwnTaskInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = null;
        // Looks at no more than 5 running tasks and returns the first whose top activity is in
        // this app's package, or null.
        List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(5);
        Iterator<ActivityManager.RunningTaskInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            info = iterator.next();
            String packageName = info.topActivity.getPackageName();
            if (context.getPackageName().equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    public static List getVisiblePackageNames(Context context) {
        List packages = new ArrayList();
        try {
            Class<?> clazz = Class.forName("android.app.TaskInfo");
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running task.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo)iterator.next();
                Field field = clazz.getDeclaredField("isVisibleRequested");
                field.setAccessible(true);
                // isVisibleRequested is a hidden TaskInfo field read by reflection for each task.
                // Any error stops the walk, and the packages gathered so far are returned.
                boolean isVisible = ((Boolean) field.get(info)).booleanValue();
                String packageName = info.topActivity.getPackageName();
                Iterator iterator2;
                MiuiFreeFormManager.MiuiFreeFormStackInfo freeStackInfo;
                if (isVisible) {
                    // The freeform list for display id -1 is fetched again for each visible task.
                    // The task's top package is added when some stack's package differs from it,
                    // and contains keeps it from repeating. When there are no freeform stacks,
                    // nothing is added.
                    iterator2 = MiuiFreeFormManager.getAllFreeFormStackInfosOnDisplay(-1).iterator();
                    while (iterator2.hasNext()) {
                        freeStackInfo = (MiuiFreeFormManager.MiuiFreeFormStackInfo) iterator2.next();
                        String pkgName = freeStackInfo.packageName;
                        if (!pkgName.equals(packageName) && !packages.contains(packageName)) {
                            packages.add(packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogTag.logInfo("getVisiblePackageName Exception " + e);
        }
        LogTag.logVerbose("getVisiblePackageName  " + packages);
        return packages;
    }

    public static boolean isOneHandedModeSupported() {
        // The platform declares its one-handed mode with this build property.
        return "true".equals(SystemProperties.get("ro.support_one_handed_mode"));
    }

    public static boolean isAndroidROrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R;
    }

    public static boolean isFullScreenGestureOn(Context context) {
        boolean forceHideNavigation = false;
        try {
            // This getInt overload has no default and throws when the key is absent, so an absent
            // setting reads as off.
            forceHideNavigation = Settings.Global.getInt(context.getContentResolver(),
                    "force_fsg_nav_bar") != 0;
        } catch (Settings.SettingNotFoundException e) {
            LogTag.logVerbose("isFullScreenGestureOn():not found");
        }
        return forceHideNavigation;
    }

    public static boolean isGestureLineVisible(Context context) {
        // A missing setting defaults to 0, which counts as a visible line.
        return 0 == Settings.Global.getInt(context.getContentResolver(),
                "hide_gesture_line", 0);
    }

    public static boolean isNavigationModeFour(Context context) {
        return NavigationModeHelper.getNavigationMode(context) == 4;
    }

    public static boolean isNavigationModeNotFour(Context context) {
        // Negates NavigationModeHelper.isNavigationModeFour, not the local isNavigationModeFour
        // that compares getNavigationMode with 4.
        return !NavigationModeHelper.isNavigationModeFour(context);
    }

    public static boolean isSpecialDevice() {
        // Uses android.os.Build.DEVICE, not the miui Build imported above, and compares it with
        // two device names.
        String device = android.os.Build.DEVICE;
        return (device.equals("cetus") || device.equals("zizhan"));
    }

    public static boolean isLockTaskMode(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the locked state returns true. Every other state returns false.
        return (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED);
    }

    public static boolean isInMultiWindowBottom(Context context) {
        // getOwnTaskInfo may return null; getTaskBounds then returns null and the result is false.
        ActivityManager.RunningTaskInfo taskInfo = getOwnTaskInfo(context);
        Rect bounds = getTaskBounds(taskInfo);
        return isRectInMultiWindowBottom(context, bounds);
    }

    public static boolean isRectInMultiWindowBottom(Context context, Rect bounds) {
        LogTag.logVerbose("isInMultiWindowModeBottom mBounds =>   " + bounds);
        boolean isInMultiWindowModeBottom = false;
        // Bottom means the task starts at the left edge but below the top. For example, bounds (0,
        // 1200, 1080, 2400) give true, while a top-half task (0, 0, 1080, 1200) or null bounds
        // give false.
        if ((bounds != null) && bounds.left == 0 && bounds.top > 0)
            isInMultiWindowModeBottom = true;
        LogTag.logVerbose("isInMultiWindowModeBottom isInMultiWindowModeBottom =>   " + isInMultiWindowModeBottom);
        return isInMultiWindowModeBottom;

    }
}
