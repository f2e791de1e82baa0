/*
 * Reaches hidden and vendor-specific framework APIs through reflection, so the app can call them
 * where they exist and keep running where they don't. Three static blocks resolve framework
 * constants once, in textual order, when the class is first used. Each block catches its own
 * failure and leaves a fallback, so class initialization does not fail on them. The methods follow
 * the same pattern: look up the target, invoke it, log the outcome, and on failure return a
 * default such as null, 0, false or an empty string, or do nothing. Callers get no exceptions from
 * these lookups and must treat those defaults as possible results.
 */
package com.miui.touchassistant.util;

import android.app.IProcessObserver;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.util.Log;
import android.view.IWindowManager;
import android.view.WindowManager;

import com.miui.touchassistant.AssistantApp;

import java.lang.reflect.Method;

import miui.securityspace.CrossUserUtils;

public class CompatUtils {
    private static final String TAG = "TouchAssistant:CompatUtils";

    /**
     * The top bit of an int, so read as a signed value it equals Integer.MIN_VALUE; combine it
     * into config masks with bitwise OR, not arithmetic.
     */
    public static final int MIUI_ACTIVITY_INFO_CONFIG_THEME_CHANGED = 1 << 31;
    /**
     * Assigned once in the static block below: the framework's value when the field can be read
     * reflectively, otherwise a fixed fallback.
     */
    public static final int LAYOUT_PARAMS_TYPE_NAVIGATION_BAR_PANEL;

    static {
        // A local is needed because a static final field must be definitely assigned exactly once,
        // and Java rejects assigning it in both the try and the catch branch; the single
        // assignment after the block satisfies that rule.
        int layoutParamsTypeNavigationBarPanel;
        try {
            layoutParamsTypeNavigationBarPanel =
                    (int)
                            ReflectUtil.getStaticField(
                                    WindowManager.LayoutParams.class,
                                    "TYPE_NAVIGATION_BAR_PANEL");
            LogTag.logWithTag(TAG, "find TYPE_NAVIGATION_BAR_PANEL: " + layoutParamsTypeNavigationBarPanel);
        } catch (Throwable e) {
            Log.e(TAG, "find TYPE_NAVIGATION_BAR_PANEL failed, err: " + e.toString());
            // Used only when the reflective read throws; the error log just above records why.
            layoutParamsTypeNavigationBarPanel = 2024;
        }
        LAYOUT_PARAMS_TYPE_NAVIGATION_BAR_PANEL = layoutParamsTypeNavigationBarPanel;
    }

    /**
     * Key name read from the vendor MiuiSettings.Secure class; it stays an empty string when that
     * class or field cannot be found.
     */
    public static final String CHILDREN_MODE_ENABLED;

    static {
        String tempChildrenEnable = "";
        try {
            Class<?> miuiSettingsSecureClass =
                    Class.forName("android.provider.MiuiSettings$Secure");
            tempChildrenEnable =
                    (String) ReflectUtil.getStaticField(miuiSettingsSecureClass, "CHILDREN_MODE_ENABLED");
            LogTag.logWithTag(TAG, "find tempChildrenEnable: " + tempChildrenEnable);
        } catch (Throwable e) {
            Log.e(TAG, "find CHILDREN_MODE_ENABLED failed, err: " + e.toString());
        }
        CHILDREN_MODE_ENABLED = tempChildrenEnable;
    }

    /**
     * Null when UserHandle.OWNER cannot be read, so check it before passing it to any API.
     */
    public static final UserHandle USER_HANDLE_OWNER;

    static {
        UserHandle tempUserHandle = null;
        try {
            tempUserHandle = (UserHandle) ReflectUtil.getStaticField(UserHandle.class, "OWNER");
            LogTag.logWithTag(TAG, "find UserHandle.OWNER success ");
        } catch (Throwable e) {
            Log.e(TAG, "find USER_HANDLE_OWNER failed, err: " + e.toString());
        }
        USER_HANDLE_OWNER = tempUserHandle;
    }

    private static void dismissKeyguardOnNextActivityKK() {
        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod =
                    activityManagerNativeClass.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefaultMethod.invoke(null);

            Method dismissKeyguardMethod =
                    Class.forName("android.app.IActivityManager")
                            .getDeclaredMethod("dismissKeyguardOnNextActivity");
            dismissKeyguardMethod.invoke(iActivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read anew on every call; returns null on failure, which callers must handle before using it
     * as a user handle.
     */
    public static UserHandle getCurrentUserHandle() {
        try {
            return (UserHandle) ReflectUtil.getStaticField(UserHandle.class, "CURRENT");
        } catch (Throwable e) {
            Log.e(TAG, "getCurrentUserHandle failed, err: " + e.toString());
            return null;
        }
    }

    /**
     * Falls back in two steps: if the CrossUserUtils call fails it uses myUserId, and if that also
     * fails the result is 0, so the worst case is 0.
     */
    public static int getCurrentUserId() {
        try {
            return (int)
                    ReflectUtil.callStaticMethod(CrossUserUtils.class, "getCurrentUserId", null, null);
        } catch (Throwable e) {
            Log.e(TAG, "getCurrentUserId failed, err: " + e.toString());
        }
        return CompatUtils.myUserId();
    }

    /**
     * Returns an empty string when Intent.getSender cannot be called reflectively.
     */
    public static String getIntentSender(Intent intent) {
        try {
            return (String) ReflectUtil.callMethod(intent, "getSender");
        } catch (Throwable e) {
            Log.e(TAG, "getIntentSender failed, err: " + e.toString());
        }
        return "";
    }

    /**
     * Uses the application context, so on Q and later the display id checked is the one that
     * context reports.
     */
    public static boolean hasNavigationBar() {
        Context context = AssistantApp.getAppContext();
        // After P, the window manager's hasNavigationBar takes a display id, so the id is fetched
        // from the context reflectively and passed in; older versions use the no-argument form
        // below. Any failure returns false, as if no navigation bar existed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                Object windowManagerService =
                        Class.forName("android.view.WindowManagerGlobal")
                                .getMethod("getWindowManagerService")
                                .invoke(null);
                // getMethod on the binder object's runtime class finds the public interface
                // method, and reflection unboxes the Integer from getDisplayId into the int
                // parameter.
                return (boolean)
                        windowManagerService
                                .getClass()
                                .getMethod("hasNavigationBar", int.class)
                                .invoke(
                                        windowManagerService,
                                        context.getClass().getMethod("getDisplayId").invoke(context));
            } catch (Exception e) {
                Log.e(TAG, "hasNavigationBar failed above Q, err: ", e);
                return false;
            }
        }
        try {
            Object windowManagerService =
                    Class.forName("android.view.WindowManagerGlobal")
                            .getMethod("getWindowManagerService")
                            .invoke(null);
            return (boolean)
                    windowManagerService
                            .getClass()
                            .getMethod("hasNavigationBar")
                            .invoke(windowManagerService);
        } catch (Exception e) {
            Log.d(TAG, "hasNavigationBar failed, err: ", e);
            return false;
        }
    }

    /**
     * Asks the vendor secure-settings class whether the resolver belongs to the secure space;
     * false on any lookup or call failure.
     */
    public static boolean isSecureSpace(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return (boolean)
                    ReflectUtil.callStaticMethod(
                            Class.forName("android.provider.MiuiSettings$Secure"),
                            "isSecureSpace",
                            new Class[] {ContentResolver.class},
                            contentResolver);
        } catch (Throwable e) {
            Log.e(TAG, "isSecureSpace failed, err: " + e.toString());
        }
        return false;
    }

    /**
     * Hidden UserHandle.myUserId called reflectively; 0 when it cannot be called.
     */
    public static int myUserId() {
        try {
            return (int)
                    ReflectUtil.callStaticMethod(UserHandle.class, "myUserId", null, null);
        } catch (Throwable e) {
            Log.e(TAG, "myUserId failed, err: " + e.toString());
        }
        return 0;
    }

    /**
     * Best effort: a missing ProcessManager class or method only logs, and the caller gets no
     * signal.
     */
    public static void protectCurrentProcess(boolean protect) {
        try {
            ReflectUtil.callStaticMethod(
                    Class.forName("miui.process.ProcessManager"),
                    "protectCurrentProcess",
                    new Class[] {boolean.class},
                    protect);
            LogTag.logWithTag(TAG, "protectCurrentProcess success");
        } catch (Throwable e) {
            Log.e(TAG, "protectCurrentProcess failed, err: " + e.toString());
        }
    }

    /**
     * Calls the hidden ContentResolver overload that takes a user id. If it fails, nothing is
     * registered and the caller is not told, so the observer never fires.
     */
    public static void registerContentObserverByUserId(
            ContentResolver contentResolver,
            Uri uri,
            boolean notifyForDescendants,
            ContentObserver observer,
            int userId) {
        try {
            ReflectUtil.invokeMethod(
                    contentResolver,
                    "registerContentObserver",
                    ContentResolver.class,
                    new Class[] {
                        Uri.class, boolean.class, ContentObserver.class, int.class
                    },
                    uri,
                    notifyForDescendants,
                    observer,
                    userId);
            LogTag.logWithTag(TAG, "registerContentObserverByUserId success");
        } catch (Throwable e) {
            Log.e(TAG, "registerContentObserverByUserId failed, err: " + e.toString());
        }
    }

    /**
     * Empty implementations of the process callbacks, so a subclass overrides only the events it
     * needs; pass the same instance to registerProcessObserver and unregisterProcessObserver.
     */
    public static class ProcessObserverStub extends IProcessObserver.Stub {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid,
                boolean foregroundActivities) {}

        @Override
        public void onProcessStarted(int pid, int processUid, int infoUid, String processName,
                String abi) {}

        @Override
        public void onProcessDied(int pid, int uid) {}

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        public void onProcessStateChanged(int pid, int uid, int procState) {}

        public void onImportanceChanged(int pid, int uid, int importance) {}
    }

    /**
     * Gets the activity manager binder from ActivityManagerNative.getDefault and invokes
     * registerProcessObserver as declared on IActivityManager.Stub.Proxy. Failures only log;
     * unregister with the same observer object to stop callbacks.
     */
    public static void registerProcessObserver(ProcessObserverStub observer) {
        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod =
                    activityManagerNativeClass.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefaultMethod.invoke(null);

            ReflectUtil.invokeMethod(
                    iActivityManager,
                    "registerProcessObserver",
                    Class.forName("android.app.IActivityManager$Stub$Proxy"),
                    new Class[] {IProcessObserver.class},
                    observer);
        } catch (Throwable e) {
            Log.e(TAG, "registerProcessObserver failed, err: " + e.toString());
        }
    }

    /**
     * Registers for broadcasts to the given user through the hidden Context method. If that
     * throws, it falls back to the public registerReceiver with the same filter, permission,
     * handler and flags, dropping the user argument.
     */
    public static void registerReceiverAsUser(
            Context context,
            BroadcastReceiver receiver,
            UserHandle user,
            IntentFilter filter,
            String broadcastPermission,
            Handler scheduler,
            int flags) {
        try {
            ReflectUtil.invokeMethod(
                    context,
                    "registerReceiverAsUser",
                    Context.class,
                    new Class[] {
                        BroadcastReceiver.class,
                        UserHandle.class,
                        IntentFilter.class,
                        String.class,
                        Handler.class,
                        int.class
                    },
                    receiver,
                    user,
                    filter,
                    broadcastPermission,
                    scheduler,
                    flags);
            LogTag.logWithTag(TAG, "registerReceiverAsUser  success");
        } catch (Throwable e) {
            Log.e(TAG, "registerReceiverAsUser  failed, " + e.toString());
            context.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
        }
    }

    /**
     * Targets UserHandle.CURRENT, read reflectively on each call; if that read or the send throws,
     * nothing is sent and the failure is only logged.
     */
    public static void sendBroadcastAsCurrentUser(Context context, Intent intent) {
        try {
            context.sendBroadcastAsUser(intent, (UserHandle) ReflectUtil
                    .getStaticField(UserHandle.class, "CURRENT"));
            LogTag.logWithTag(TAG, "sendBroadcastAsUser success");
        } catch (Throwable e) {
            Log.e(TAG, "sendBroadcastAsUser failed, err: " + e.toString());
        }
    }

    /**
     * Writes the hidden LayoutParams field in place; on failure the params are left as they were.
     */
    public static void setLayoutParamsHasSystemUiListeners(
            WindowManager.LayoutParams layoutParams, boolean hasListeners) {
        try {
            ReflectUtil.setField(layoutParams, "hasSystemUiListeners", hasListeners);
        } catch (Throwable e) {
            Log.e(TAG, "setLayoutParamsHasSystemUiListeners failed, err: " + e.toString());
        }
    }

    /**
     * Starts the activity for the current user through the hidden startActivityAsUser; on failure
     * nothing starts and only a log is written.
     */
    public static void startActivityAsCurrentUser(Context context, Intent intent) {
        try {
            ReflectUtil.invokeMethod(
                    context,
                    "startActivityAsUser",
                    Context.class,
                    new Class[] {Intent.class, UserHandle.class},
                    intent,
                    (UserHandle) ReflectUtil.getStaticField(UserHandle.class, "CURRENT"));
        } catch (Throwable e) {
            Log.e(TAG, "startActivityAsCurrentUser failed, err: " + e.toString());
        }
    }

    /**
     * Same pattern as startActivityAsCurrentUser, using the hidden startServiceAsUser.
     */
    public static void startServiceAsCurrentUser(Context context, Intent intent) {
        try {
            ReflectUtil.invokeMethod(
                    context,
                    "startServiceAsUser",
                    Context.class,
                    new Class[] {Intent.class, UserHandle.class},
                    intent,
                    (UserHandle) ReflectUtil.getStaticField(UserHandle.class, "CURRENT"));
        } catch (Throwable e) {
            Log.e(TAG, "startServiceAsUser failed, err: " + e.toString());
        }
    }

    /**
     * Runs in two stages: fetch the window manager service, then call
     * IWindowManager.dismissKeyguard with a null callback and a null message. If the first stage
     * fails, iWindowManager stays null, the invoke in the second stage throws, and that failure is
     * logged as well.
     */
    public static void tryDismissKeyguardOnNextActivity() {
        Class<?> iWindowManagerClass = null;
        Object iWindowManager = null;
        try {
            iWindowManagerClass = IWindowManager.class;
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            iWindowManager =
                    ReflectUtil.callStaticMethod(
                            windowManagerGlobalClass,
                            "getWindowManagerService",
                            null,
                            null);
            LogTag.logWithTag(TAG, "getWindowManagerService success");
        } catch (Throwable e) {
            Log.e(TAG, "failed to getWindowManagerService, err: ", e);
        }

        try {
            Method method =
                    iWindowManagerClass.getDeclaredMethod(
                            "dismissKeyguard",
                            Class.forName("com.android.internal.policy.IKeyguardDismissCallback"),
                            CharSequence.class);
            method.setAccessible(true);
            method.invoke(iWindowManager, null, null);
        } catch (Throwable e) {
            Log.e(TAG, "failed to dismiss keyguard ", e);
        }
    }

    /**
     * Mirror of registerProcessObserver; pass the same ProcessObserverStub instance that was
     * registered.
     */
    public static void unregisterProcessObserver(ProcessObserverStub observer) {
        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod =
                    activityManagerNativeClass.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefaultMethod.invoke(null);

            ReflectUtil.invokeMethod(
                    iActivityManager,
                    "unregisterProcessObserver",
                    Class.forName("android.app.IActivityManager$Stub$Proxy"),
                    new Class[] {IProcessObserver.class},
                    observer);
        } catch (Throwable e) {
            Log.e(TAG, "unregisterProcessObserver failed, err: " + e.toString());
        }
    }
}
