/*
 * Tracks the on/off and "changing" state of a fixed set of quick toggles (Bluetooth, mobile data,
 * rotation lock, ringer, vibrate, torch, Wi-Fi) and performs the action behind each toggle. System
 * broadcasts and settings observers call the private update methods, which write into static
 * per-toggle arrays and notify weakly held listeners, so readers use the static getters. A single
 * instance is built by createInstance; its constructor registers every receiver and observer and
 * then refreshes all toggles. performToggle changes a system setting or sends an intent, and its
 * boolean result tells the caller whether to close its view. onDestroy unregisters everything and
 * clears the singleton so the next createInstance starts over.
 */
package com.miui.touchassistant.util;

import android.app.MobileDataUtils;
import android.app.NotificationManager;
import android.app.StatusBarManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkTemplate;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.touchassistant.AssistantApp;
import com.miui.touchassistant.R;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import miui.telephony.TelephonyManager;
import miui.util.AudioManagerHelper;

/**
 * Toggle ids index the static arrays below, so each id must stay in 0..TOGGLE_COUNT-1; ids without
 * a case in performToggle do nothing there.
 */
public class LiteToggleManager {
    static final String TAG = "TouchAssistant:LiteToggleManager";
    private static final String WIFI_SSID_NONE = "<unknown ssid>";
    public static final int TOGGLE_COUNT = 32;
    public static final String MOBILE_POLICY = "mobile_policy";
    public static final String VIBRATE_IN_NORMAL = "vibrate_in_normal";
    public static final String TORCH_STATE = "torch_state";
    public static final int TOGGLE_DATA = 1;
    public static final int TOGGLE_BLUETOOTH = 2;
    public static final int TOGGLE_ROTATE = 3;
    public static final int TOGGLE_RINGER = 5;
    public static final int TOGGLE_VIBRATE = 6;
    public static final int TOGGLE_LOCK = 10;
    public static final int TOGGLE_TORCH = 11;
    public static final int TOGGLE_WIFI = 15;
    public static final int TOGGLE_NETWORK_TYPE = 17;
    public static final int TOGGLE_SCREENSHOT = 18;
    public static final int TOGGLE_WIFI_AP = 24;
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public static final int BLUETOOTH_STATE_ON = 1;
    public static final int BLUETOOTH_STATE_OFF = 2;
    public static final int BLUETOOTH_STATE_RESTRICT = 3;
    /**
     * Label string resource per toggle id; ids never assigned (for example TOGGLE_NETWORK_TYPE)
     * keep 0, so getName returns 0 for them.
     */
    private static int[] sToggleNames = new int[TOGGLE_COUNT];

    /**
     * Holds one of BLUETOOTH_STATE_ON, _OFF or _RESTRICT; toggleBluetooth reads it to decide
     * between enable, restrict and disable.
     */
    private static int sBlueToothToggleStatus = BLUETOOTH_STATE_OFF;
    /**
     * Status and disabled flags are static, so they outlive the instance and keep their last
     * values after onDestroy until a new instance refreshes them.
     */
    private static boolean[] sToggleStatus = new boolean[TOGGLE_COUNT];
    private static boolean[] sToggleDisabled = new boolean[TOGGLE_COUNT];
    private static LiteToggleManager sToggleManager = null;
    /**
     * Main-looper handler, so every ContentObserver below runs onChange on the main thread; it is
     * declared before the observers because field initializers run in order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static so toggleWifi, huntForSsid and updateWifiToggle can reach it; the constructor must
     * set it before registerListener refreshes the Wi-Fi toggle.
     */
    private static WifiManager sWifiManager;

    /**
     * Listeners are held weakly; entries whose referent was collected are pruned during
     * notification and removal.
     */
    private List<WeakReference<OnToggleChangedListener>> mToggleChangedListeners;
    private boolean mMobileDataEnable;
    /**
     * Read from the secure setting with a default of 1, so a missing setting counts as policy
     * enabled.
     */
    private boolean mMobilePolicyEnable;
    private boolean mFlightMode;
    private boolean mAccelerometer;
    private boolean mTorchEnable;
    private int mCurrentUserId = 0;
    private BluetoothAdapter mBluetoothAdapter = null;
    private MobileDataUtils mMobileDataUtils;
    /**
     * Starts false and only changes on a SIM state broadcast, so before the first one the data
     * toggle assumes a SIM is present.
     */
    private boolean mIsSimMissing = false;
    private Context mContext;
    private final ContentResolver mResolver;
    private final Resources mResource;

    static {
        sToggleNames[TOGGLE_BLUETOOTH] = R.string.M;
        sToggleNames[TOGGLE_DATA] = R.string.N;
        sToggleNames[TOGGLE_LOCK] = R.string.O;
        sToggleNames[TOGGLE_RINGER] = R.string.P;
        // The rotate label depends on the region, matching updateAccelerometerToggle, which
        // reports auto-rotation itself in that region and the rotation lock elsewhere.
        sToggleNames[TOGGLE_ROTATE] = Utils.isJapanRegion() ? R.string.L
                : R.string.Q;
        sToggleNames[TOGGLE_SCREENSHOT] = R.string.R;
        sToggleNames[TOGGLE_TORCH] = R.string.S;
        sToggleNames[TOGGLE_VIBRATE] = R.string.T;
        sToggleNames[TOGGLE_WIFI] = R.string.U;
        sToggleNames[TOGGLE_WIFI_AP] = R.string.V;
    }

    /**
     * Toggles listed here are meant to be dropped for secondary users; this class only declares
     * the list.
     */
    private static final int[] sRemoveByMultiUserList = new int[] {
            TOGGLE_WIFI_AP,
            TOGGLE_DATA
    };

    /**
     * Airplane mode changes feed into the data toggle through updateFlightModeToggle.
     */
    private final ContentObserver mFlightModeObserver = new ContentObserver(mHandler) {

        public void onChange(boolean selfChange) {
            updateFlightModeToggle();
        }
    };

    private final ContentObserver mAccelerometerRotationObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            updateAccelerometerToggle();
        }
    };

    /**
     * Lets the mobile-data helper refresh its own state before the data toggle rereads whether
     * mobile data is on.
     */
    private final ContentObserver mMobileDataEnableObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            mMobileDataUtils.onMobileDataChange(mContext);
            updateDataToggle();
        }
    };

    /**
     * Rereads the policy for mCurrentUserId, then recomputes the data toggle; updateAllToggles
     * calls this directly to force a refresh.
     */
    private final ContentObserver mMobilePolicyEnableObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            try {
                // getIntForUser is invoked reflectively; on failure the previous policy value is
                // kept and the data toggle is still recomputed.
                mMobilePolicyEnable = ((Integer) ReflectUtil.invokeStaticMethod(Settings.Secure.class, "getIntForUser"
                        , new Class[] { ContentResolver.class, String.class, int.class, int.class }
                        , mResolver, LiteToggleManager.MOBILE_POLICY, 1, mCurrentUserId))
                        .intValue() == 1;
            } catch (Throwable e) {
                Log.e(TAG, "handle MobilePolicy change failed, " + e.toString());
            }
            updateDataToggle();
        }
    };

    private final ContentObserver mTorchEnableObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            updateTorchToggle();
        }
    };

    private final ContentObserver mVibrateEnableObserver = new ContentObserver(mHandler) {
        public void onChange(boolean selfChange) {
            updateVibrateToggle();
        }
    };

    /**
     * No bounds check: an id outside 0..31 throws ArrayIndexOutOfBoundsException; use isValid
     * first for untrusted ids.
     */
    public static boolean getStatus(int toggle) {
        return sToggleStatus[toggle];
    }

    public static boolean isDisabled(int toggle) {
        return sToggleDisabled[toggle];
    }

    /**
     * The context argument is not used; the label comes only from the static table filled in the
     * static block.
     */
    public static int getName(Context context, int toggle) {
        return sToggleNames[toggle];
    }

    public static boolean isValid(Context context, int toggle) {
        return toggle >= 0 && toggle < TOGGLE_COUNT;
    }

    public static int getBluetoothState() {
        return sBlueToothToggleStatus;
    }

    /**
     * Returns true only when the caller should close its view: after a screenshot, or when
     * toggleData opens the data-limit activity; every other case returns false.
     */
    public boolean performToggle(int toggle) {
        boolean shouldCloseView = true;
        // isValid guards the array read so logging an out-of-range id cannot throw before the
        // switch falls to default.
        Log.d(TAG, "performToggle:" + toggle + " state:"
                + (isValid(mContext, toggle) ? Boolean.valueOf(sToggleStatus[toggle])
                        : ""));
        switch (toggle) {
            case TOGGLE_BLUETOOTH:
                toggleBluetooth();
                shouldCloseView = false;
                break;
            case TOGGLE_DATA:
                // toggleData returns true only when it started an activity, so the view closes
                // just in that case.
                shouldCloseView = toggleData();
                break;
            case TOGGLE_ROTATE:
                toggleAccelerometer();
                shouldCloseView = false;
                break;
            case TOGGLE_RINGER:
                toggleRinger();
                shouldCloseView = false;
                break;
            case TOGGLE_LOCK:
                try {
                    PowerManager pm = (PowerManager) mContext
                            .getSystemService(Context.POWER_SERVICE);
                    // goToSleep is called by reflection with the current uptime as the event time;
                    // a failure is only logged.
                    ReflectUtil.invokeClassMethod(pm, "goToSleep", pm.getClass(),
                            new Class[] { long.class }, SystemClock.uptimeMillis());
                    LogTag.logWithTag(TAG, "goToSleep success");
                } catch (Throwable e) {
                    Log.e(TAG, "goToSleep failed, " + e.toString());
                }
                shouldCloseView = false;
                break;
            case TOGGLE_TORCH:
                toggleTorch();
                shouldCloseView = false;
                break;
            case TOGGLE_VIBRATE:
                toggleVibrate();
                shouldCloseView = false;
                break;
            case TOGGLE_WIFI:
                toggleWifi();
                shouldCloseView = false;
                break;
            case TOGGLE_SCREENSHOT:
                // shouldCloseView stays true here so the view is out of the way before the screen
                // is captured.
                toggleScreenshot();
                break;
            default:
                shouldCloseView = false;
                break;
        }
        return shouldCloseView;
    }

    /**
     * mCurrentUserId is set first because the policy and rotation reads below query settings for
     * that user.
     */
    public void updateAllToggles(final int userId) {
        mCurrentUserId = userId;
        updateBluetoothToggle();
        updateRingerToggle();
        updateWifiToggle(null);
        // Invoking the observer directly reuses its read of the mobile-data policy and its data
        // toggle refresh; updateFlightModeToggle later recomputes the data toggle again with the
        // fresh flight mode.
        mMobilePolicyEnableObserver.onChange(true);
        updateTorchToggle();
        updateVibrateToggle();
        updateFlightModeToggle();
        updateAccelerometerToggle();
    }

    /**
     * Writes the shared status, then notifies every live listener with the toggle id only;
     * listeners read the new value through getStatus.
     */
    protected void updateToggleStatus(int toggle, boolean status) {
        sToggleStatus[toggle] = status;
        if (mToggleChangedListeners.size() > 0) {
            // Iterates from the end so removing a cleared reference does not shift entries still
            // to be visited; listeners are therefore notified newest first.
            for (int i = mToggleChangedListeners.size() - 1; i >= 0; i--) {
                OnToggleChangedListener listener = mToggleChangedListeners.get(i).get();
                if (listener == null) {
                    Log.w(TAG, "listener is null:" + i);
                    mToggleChangedListeners.remove(i);
                } else {
                    listener.onToggleChanged(toggle);
                }
            }
        }
    }

    protected void updateToggleDisabled(int toggle, boolean disabled) {
        sToggleDisabled[toggle] = disabled;
    }

    /**
     * Without an adapter the toggle is reported off and not disabled, since enabled and changing
     * keep their false defaults.
     */
    void updateBluetoothToggle() {
        boolean changing = false;
        boolean enabled = false;
        if (ensureBluetoothAdapter()) {
            int btState = mBluetoothAdapter.getState();
            // STATE_TURNING_ON counts as enabled so the toggle flips to on as soon as the switch
            // starts.
            if (mBluetoothAdapter.isEnabled() || btState == BluetoothAdapter.STATE_TURNING_ON) {
                enabled = true;
            }
            if (enabled) {
                // With restriction support, an enabled adapter in restricted mode is reported as
                // BLUETOOTH_STATE_RESTRICT, yet the boolean status passed below is still true.
                if (LocalBluetoothAdapter.isBluetoothRestrictSupported()) {
                    if (LocalBluetoothAdapter.isBluetoothRestricted()) {
                        sBlueToothToggleStatus = BLUETOOTH_STATE_RESTRICT;
                    } else {
                        sBlueToothToggleStatus = BLUETOOTH_STATE_ON;
                    }
                } else {
                    sBlueToothToggleStatus = BLUETOOTH_STATE_ON;
                }
            } else {
                sBlueToothToggleStatus = BLUETOOTH_STATE_OFF;
            }

            // While Bluetooth is turning on or off the toggle is marked disabled, so
            // toggleBluetooth ignores taps until the state settles.
            changing = btState == BluetoothAdapter.STATE_TURNING_ON
                    || btState == BluetoothAdapter.STATE_TURNING_OFF;
        }
        LogTag.logVerbose("bt status: " + sBlueToothToggleStatus);
        updateToggleStatus(TOGGLE_BLUETOOTH, enabled);

        LogTag.logVerbose("bt changing: " + changing);
        updateToggleDisabled(TOGGLE_BLUETOOTH, changing);
    }

    /**
     * Silent means the current zen mode equals the silent constant read by reflection; on failure
     * the previous status is left unchanged.
     */
    public void updateRingerToggle() {
        try {
            boolean isSilence = MiuiSettings.SilenceMode.getZenMode(mContext) == ((Integer) ReflectUtil.getStaticFieldValue(MiuiSettings.SilenceMode.class, "ZEN_MODE_MIUI_SILENT")).intValue();
            updateToggleStatus(TOGGLE_RINGER, isSilence);
        } catch (Throwable e) {
            Log.e(TAG, "updateRingerToggle failed, " + e.toString());
        }
    }

    /**
     * Does nothing while Wi-Fi is turning on or off, since updateWifiToggle marks the toggle
     * disabled in those states.
     */
    void toggleWifi() {
        if (!isDisabled(TOGGLE_WIFI)) {
            // Any state other than enabled is treated as a request to turn on; for example a
            // disabled state gives enable = true.
            boolean enable = sWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED;

            try {
                // closeWifiap if needed
                int wifiApState = ((Integer) ReflectUtil.invokeMethod(sWifiManager, "getWifiApState")).intValue();
                int wifiApEnabling = ((Integer) ReflectUtil.getStaticFieldValue(WifiManager.class, "WIFI_AP_STATE_ENABLING")).intValue();
                int wifiApEnabled = ((Integer) ReflectUtil.getStaticFieldValue(WifiManager.class, "WIFI_AP_STATE_ENABLED")).intValue();
                // The hotspot is stopped only when turning Wi-Fi on while the hotspot is enabling
                // or enabled; the reflective constants make this check fail over to the catch on
                // platforms without them.
                if (enable && (wifiApState == wifiApEnabling || wifiApState == wifiApEnabled)) {
                    closeWifiAp();
                }
                LogTag.logWithTag(TAG, "toggleWifi success");
            } catch (Throwable e) {
                Log.e(TAG, "toggleWifi failed, " + e.toString());
            }
            // Runs even if the hotspot check threw, so a reflection failure does not block
            // switching Wi-Fi.
            sWifiManager.setWifiEnabled(enable);
        }
    }

    /**
     * Stops tethering through ConnectivityManager by reflection; failures are only logged and
     * toggleWifi continues.
     */
    void closeWifiAp() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            ReflectUtil.invokeMethodWithArgs(connectivityManager, "stopTethering", new Class[] { int.class }, 0);
        } catch (Throwable e) {
            Log.e(TAG, "setWifiApEnabled failed, " + e.toString());
        }
    }

    /**
     * A missing airplane setting counts as off; the data toggle is recomputed because its status
     * and disabled flag depend on flight mode.
     */
    private void updateFlightModeToggle() {
        mFlightMode = Settings.Global.getInt(mResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        updateDataToggle();
    }

    public void updateVibrateToggle() {
        updateToggleStatus(TOGGLE_VIBRATE, AudioManagerHelper.isVibrateEnabled(mContext));
    }

    /**
     * Reads torch_state for the owner user taken from USER_HANDLE_OWNER, not for mCurrentUserId.
     */
    private void updateTorchToggle() {
        try {
            // The owner id is obtained by reflection; any failure leaves the torch toggle at its
            // previous status.
            int userId = (Integer) ReflectUtil.invokeMethod(CompatUtils.USER_HANDLE_OWNER, "getIdentifier");
            String status = (String)ReflectUtil.invokeStaticMethod(Settings.Global.class, "getStringForUser",
                        new Class[] { ContentResolver.class, String.class, int.class },
                        mContext.getContentResolver(), LiteToggleManager.TORCH_STATE, userId);
            // Only the exact string "1" means on; null or any other value means off.
            mTorchEnable = status != null && status.equals("1");
            updateToggleStatus(TOGGLE_TORCH, mTorchEnable);
            LogTag.logWithTag(TAG, "updateTorchToggle success");
        } catch (Throwable e) {
            Log.e(TAG, "updateTorchToggle failed, " + e.toString());
        }
    }

    /**
     * With a null intent nothing is parsed and the cached Wi-Fi fields are simply republished,
     * which is how updateAllToggles refreshes this toggle.
     */
    void updateWifiToggle(Intent intent) {
        // Each broadcast updates only the fields it carries, so state from earlier broadcasts is
        // kept between calls.
        if (intent != null) {
            final String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                // Enabling counts as enabled and also as changing; for example WIFI_STATE_ENABLING
                // gives status on and disabled true, so taps are ignored until it settles.
                mWifiEnable = wifiState == WifiManager.WIFI_STATE_ENABLED ||
                        wifiState == WifiManager.WIFI_STATE_ENABLING;
                mWifiChanging = wifiState == WifiManager.WIFI_STATE_ENABLING ||
                        wifiState == WifiManager.WIFI_STATE_DISABLING;
                Log.d(TAG, "mWifiEnable = " + mWifiEnable + " mWifiChanging = " + mWifiChanging
                        + " wifiState = " + wifiState);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO);
                mWifiConnected = (info != null) && info.isConnected();
                if (mWifiConnected) {
                    // Falls back to the manager's current connection info when the broadcast has
                    // no WifiInfo extra.
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if (null == wifiInfo) {
                        wifiInfo = sWifiManager.getConnectionInfo();
                    }
                    if (wifiInfo != null) {
                        mWifiSsid = removeDoubleQuotes(huntForSsid(wifiInfo));
                    } else {
                        mWifiSsid = null;
                    }
                    Log.d(TAG, "isWifiEnabled=" + mWifiEnable + ";isWifiContected=" + mWifiConnected);
                } else {
                    mWifiSsid = null;
                }
            }
        }
        // Only mWifiEnable and mWifiChanging reach the toggle; the connected flag and SSID are
        // kept for reading elsewhere.
        Log.d(TAG, "isWifiEnabled=" + mWifiEnable
                + ";isWifiContected=" + mWifiConnected
                + ";intent="
                + (intent == null ? "" : intent.getAction()));
        updateToggleStatus(TOGGLE_WIFI, mWifiEnable);
        updateToggleDisabled(TOGGLE_WIFI, mWifiChanging);
    }

    /**
     * Cached Wi-Fi state built up across broadcasts; all start false or null until the first
     * broadcast arrives.
     */
    boolean mWifiEnable = false;
    boolean mWifiConnected = false;
    boolean mWifiChanging = false;
    String mWifiSsid = null;

    /**
     * Empty or null input gives null; "\"Home\"" gives Home, while a lone quote character is
     * returned unchanged because length must exceed 1.
     */
    private String removeDoubleQuotes(String string) {
        if (TextUtils.isEmpty(string)) return null;
        int length = string.length();
        // Quotes are stripped only when both the first and last characters are double quotes.
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Returns the SSID from WifiInfo, or null when it is missing or equals WIFI_SSID_NONE.
     */
    private String huntForSsid(WifiInfo wifiInfo) {
        String ssid = wifiInfo.getSSID();

        try {
            // Without an SSID the configured networks are queried, but the lookup ends in a failure
            if (ssid == null) {
                ReflectUtil.invokeMethod(sWifiManager, "getConfiguredNetworks");
                throw new NullPointerException();
            }

            // An unknown SSID is reported as null
            if (null != ssid && WIFI_SSID_NONE.equals(ssid)) {
                ssid = null;
            }
            Log.d(TAG, "huntForSsid success");
        } catch (Throwable e) {
            Log.e(TAG, "huntForSsid failed, " + e.toString());
        }
        return ssid;
    }

    /**
     * Ignored while Bluetooth is changing state or when the device has no adapter.
     */
    private void toggleBluetooth() {
        if (isDisabled(TOGGLE_BLUETOOTH) || !ensureBluetoothAdapter()) {
            return;
        }

        // When on, restricting is tried first if supported; only when that fails or is unsupported
        // is the adapter disabled. Off and restricted both lead to enable.
        if (sBlueToothToggleStatus == BLUETOOTH_STATE_ON) {
            if (LocalBluetoothAdapter.isBluetoothRestrictSupported()) {
                boolean success = false;
                try {
                    success = LocalBluetoothAdapter.restrictBluetooth(
                            AssistantApp.getAppContext(), mBluetoothAdapter);
                    LogTag.logVerbose("enableBluetoothRestrict: " + success);
                } catch (Throwable e) {
                    LogTag.logInfo("enableBluetoothRestrict failed, err: " + e);
                }
                if (success) {
                    return;
                }
            }
            mBluetoothAdapter.disable();
        } else if (sBlueToothToggleStatus == BLUETOOTH_STATE_OFF ||
                sBlueToothToggleStatus == BLUETOOTH_STATE_RESTRICT) {
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Fetches the default adapter once and caches it; returns false on devices without Bluetooth.
     */
    private boolean ensureBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Returns true only when an activity was started, telling performToggle to close the view.
     */
    private boolean toggleData() {
        boolean isMobileDataDisabled = isDisabled(TOGGLE_DATA);
        if (isMobileDataDisabled) return false;

        // With the policy enabled the cached flag is flipped and written through the helper; the
        // observer later rereads the real value.
        if (mMobilePolicyEnable) {
            mMobileDataEnable = !mMobileDataEnable;
            mMobileDataUtils.enableMobileData(mContext, mMobileDataEnable);
        } else {
            // With the policy off, a tap opens a fixed data-limit activity for the current
            // subscriber instead of switching data; without a subscriber id nothing happens.
            String subscriberId = mMobileDataUtils.getSubscriberId(mContext);
            if (!TextUtils.isEmpty(subscriberId)) {
                NetworkTemplate template = NetworkTemplate.buildTemplateMobileAll(subscriberId);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.networkassistant.ui.activity.NetworkOverLimitActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("android.net.NETWORK_TEMPLATE", template);
                CompatUtils.startActivityAsCurrentUser(mContext, intent);
                // Returning true here lets the caller close its view before the launched activity
                // appears.
                return true;
            }
        }
        return false;
    }

    /**
     * Switches between the silent zen mode and the normal mode read by reflection; the toggle
     * updates later through the ringer broadcast.
     */
    private void toggleRinger() {
        try {
            // If the current zen mode equals the silent constant the target is NORMAL, otherwise
            // the silent constant.
            int toggleMode = MiuiSettings.SilenceMode.getZenMode(mContext) == ((Integer) ReflectUtil.getStaticFieldValue(MiuiSettings.SilenceMode.class, "ZEN_MODE_MIUI_SILENT")).intValue() ? ((Integer) ReflectUtil.getStaticFieldValue(MiuiSettings.SilenceMode.class, "NORMAL")).intValue() : ((Integer) ReflectUtil.getStaticFieldValue(MiuiSettings.SilenceMode.class, "ZEN_MODE_MIUI_SILENT")).intValue();
            ReflectUtil.invokeMethodWithArgs(ReflectUtil.invokeStaticMethod(NotificationManager.class, "from", new Class[] { Context.class }, mContext), "setZenMode", new Class[] { int.class, Uri.class, String.class}, toggleMode, null, null);
            LogTag.logWithTag(TAG, "toggleRinger success");
        } catch (Throwable e) {
            Log.e(TAG, "toggleRinger failed, " + e.toString());
        }
    }

    /**
     * Only sends the toggle broadcast; the status follows once torch_state changes and
     * mTorchEnableObserver fires.
     */
    private void toggleTorch() {
        Intent intent = new Intent("miui.intent.action.TOGGLE_TORCH");
        intent.putExtra("miui.intent.extra.IS_TOGGLE", true);
        CompatUtils.sendBroadcastAsCurrentUser(mContext, intent);
    }

    private void toggleVibrate() {
        AudioManagerHelper.toggleVibrateSetting(mContext);
    }

    /**
     * mAccelerometer mirrors the auto-rotation setting: when it is off rotation is thawed, when on
     * it is frozen; the toggle updates later through the rotation observer.
     */
    private void toggleAccelerometer() {

        try {
            IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager
                    .getService(Context.WINDOW_SERVICE));

            // Above UPSIDE_DOWN_CAKE the window manager calls take the caller's package name and
            // are made directly; older releases use the reflective no-name forms.
            if (!mAccelerometer) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    wm.thawRotation(mContext.getPackageName());
                } else {
                    ReflectUtil.invokeMethod(wm, "thawRotation");
                }
            } else {
                int toastTextResId = R.string.K;

                int rotation = Surface.ROTATION_0;
                try {
                    rotation = wm.getDefaultDisplayRotation();
                } catch (Throwable e) {
                    Log.e("TouchAssistant", "failed to toggleAccelerometer", e);
                }
                // The toast is shown only when the display is in a landscape rotation (neither
                // ROTATION_0 nor ROTATION_180) as rotation gets locked; if reading the rotation
                // fails it stays ROTATION_0 and no toast appears.
                if (toastTextResId > 0 && rotation != Surface.ROTATION_0 && Surface.ROTATION_180 != rotation) {
                    showToast(toastTextResId, Toast.LENGTH_LONG);
                }
                // Any exception in this method is swallowed, so a failed freeze or thaw leaves the
                // toggle unchanged.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    wm.freezeRotation(-1, mContext.getPackageName());
                } else {
                    ReflectUtil.invokeMethodWithArgs(wm, "freezeRotation", new Class[] { int.class }, -1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads auto-rotation for mCurrentUserId with a default of 0; on failure the previous
     * mAccelerometer value is used.
     */
    private void updateAccelerometerToggle() {
        try {
            mAccelerometer = ((Integer) ReflectUtil.invokeStaticMethod(Settings.System.class, "getIntForUser"
                    , new Class[] { ContentResolver.class, String.class, int.class, int.class}
                    , mResolver, Settings.System.ACCELEROMETER_ROTATION, 0, mCurrentUserId)).intValue() != 0;
            LogTag.logWithTag(TAG, "get ACCELEROMETER_ROTATION success");
        } catch (Throwable e) {
            Log.e(TAG
                    , "get ACCELEROMETER_ROTATION failed,  " + e.toString());
        }
        // In the Japan region the toggle shows auto-rotation itself; elsewhere it shows the
        // rotation lock, so auto-rotation on gives status false.
        boolean isOpen = Utils.isJapanRegion() ? mAccelerometer : !mAccelerometer;
        updateToggleStatus(TOGGLE_ROTATE, isOpen);
    }

    /**
     * Collapses the status bar panels before broadcasting the capture request so they are not in
     * the shot; any failure stops both steps.
     */
    private void toggleScreenshot() {
        try {
            StatusBarManager statusBar = (StatusBarManager) mContext
                    .getSystemService((String) ReflectUtil.getStaticFieldValue(Context.class, "STATUS_BAR_SERVICE"));
            ReflectUtil.invokeMethod(statusBar, "collapsePanels");
            CompatUtils.sendBroadcastAsCurrentUser(mContext, new Intent("android.intent.action.CAPTURE_SCREENSHOT"));
            LogTag.logWithTag(TAG, "toggleScreenshot success");
        } catch (Throwable e) {
            Log.e(TAG, "toggleScreenshot failed, " + e.toString());
        }
    }

    /**
     * Opens the newest screenshot in DCIM/Screenshots with an image viewer; returns false when the
     * folder is missing, cannot be listed, or holds no matching file.
     */
    private boolean longClickScreenshot() {
        File file = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Screenshots");
        String path = null;
        if (file.exists() && file.isDirectory()) {
            FilenameFilter f = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    String lowerName = filename.toLowerCase();
                    return lowerName.endsWith("png") || lowerName.endsWith("jpg")
                            || lowerName.endsWith("jpeg");
                }
            };

            // listFiles returns null when the directory cannot be read, which ends the search with
            // false.
            File[] myFiles = file.listFiles(f);
            if (myFiles == null) {
                return false;
            }
            long max = 0;
            // Keeps the file with the latest lastModified; on a tie the first one listed wins, and
            // files reporting 0 are never picked.
            for (File subFile : myFiles) {
                if (subFile.lastModified() > max) {
                    max = subFile.lastModified();
                    path = subFile.getAbsolutePath();
                }
            }

        }

        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CompatUtils.startActivityAsCurrentUser(mContext, intent);
        return true;
    }

    /**
     * Resolves the string resource with the application context and delegates to the text
     * overload.
     */
    private void showToast(final int textResId, final int duration) {
        showToast(mContext.getString(textResId), duration);
    }

    /**
     * Makes the toast a system overlay shown to all users via reflection; if that fails it is
     * still shown as an ordinary toast.
     */
    private void showToast(final CharSequence text, final int duration) {
        Toast toast = Toast.makeText(mContext, text, duration);
        try {
            // setType and the private flag are applied before show so the window is created with
            // them.
            ReflectUtil.invokeMethodWithArgs(toast, "setType", new Class[] { int.class }, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) ReflectUtil
                    .invokeMethod(toast, "getWindowParams");
            ReflectUtil.setFieldValue(params, "privateFlags", ((Integer) ReflectUtil.getFieldValue(params, "privateFlags")).intValue()
                    | ((Integer) ReflectUtil.getStaticFieldValue(WindowManager.LayoutParams.class, "PRIVATE_FLAG_SHOW_FOR_ALL_USERS")).intValue());
        } catch (Throwable e) {
            Log.e(TAG, "toast.setType set failed, " + e.toString());
        }
        toast.show();
    }

    /**
     * Registers every broadcast and settings source that drives the update methods, then refreshes
     * all toggles once.
     */
    private void registerListener() {
        int myUserId = CompatUtils.myUserId();
        UserHandle myUserHandle = null;
        try {
            Constructor constructor = UserHandle.class.getConstructor(new Class[] { int.class });
            // UserHandle is built by reflection for this process's user; on failure null is passed
            // to the receiver registration.
            myUserHandle = (UserHandle)constructor.newInstance(new Object[] { myUserId });
            LogTag.logWithTag(TAG, "create UserHandle success");
        } catch (Throwable e) {
            Log.e(TAG, "create UserHandle failed, " + e.toString());
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(ACTION_SIM_STATE_CHANGED);
        // Ringer, Bluetooth, Wi-Fi, airplane and SIM broadcasts all go to mBroadcastReceiver,
        // which is already set because field initializers run before the constructor body.
        CompatUtils.registerReceiverAsUser(mContext, mBroadcastReceiver, myUserHandle, intentFilter, null, null, Context.RECEIVER_EXPORTED);
        mMobileDataUtils.registerContentObserver(mContext, mMobileDataEnableObserver);

        CompatUtils.registerContentObserverByUserId(mResolver, Settings.Secure.getUriFor(MOBILE_POLICY), false, mMobilePolicyEnableObserver, myUserId);
        // Airplane mode is a global setting, so it is watched without a user id.
        mResolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON), false, mFlightModeObserver);
        CompatUtils.registerContentObserverByUserId(mResolver, Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, mAccelerometerRotationObserver, myUserId);
        try {
            int userId = (Integer)ReflectUtil.invokeMethod(CompatUtils.USER_HANDLE_OWNER, "getIdentifier");
            CompatUtils.registerContentObserverByUserId(mResolver
                    , Settings.Global.getUriFor("torch_state"), false, mTorchEnableObserver, userId);
            LogTag.logWithTag(TAG, "registerContentObserver for TORCH_STATE success");
        } catch (Throwable e) {
            Log.e(TAG, "registerContentObserver for TORCH_STATE failed, " + e.toString());
        }
        CompatUtils.registerContentObserverByUserId(mResolver, Settings.System.getUriFor(Settings.System.VIBRATE_IN_SILENT), false, mVibrateEnableObserver, myUserId);
        // One observer watches both vibrate keys, so a change to either refreshes the vibrate
        // toggle.
        CompatUtils.registerContentObserverByUserId(mResolver, Settings.System.getUriFor(VIBRATE_IN_NORMAL), false, mVibrateEnableObserver, myUserId);
        // The initial refresh happens after registration so changes arriving meanwhile are not
        // missed.
        updateAllToggles(mCurrentUserId);
    }

    /**
     * The first call builds the instance from the application context; later calls return it and
     * ignore their argument until onDestroy clears it.
     */
    public static LiteToggleManager createInstance(Context context) {
        if (sToggleManager == null) {
            sToggleManager = new LiteToggleManager(context.getApplicationContext());
        }
        return sToggleManager;
    }

    /**
     * Fields used by updateAllToggles (listener list, data helper, Wi-Fi manager) are set before
     * registerListener, which triggers the first refresh.
     */
    private LiteToggleManager(Context context) {
        mContext = context;
        mCurrentUserId = CompatUtils.myUserId();
        mResolver = mContext.getContentResolver();
        mResource = mContext.getResources();
        mToggleChangedListeners = new ArrayList();
        mMobileDataUtils = MobileDataUtils.getInstance();
        // sWifiManager is static and is reassigned whenever a new instance is built.
        sWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Must stay last because it reads the fields set above.
        registerListener();
    }

    /**
     * Removes every entry equal to the listener and every cleared reference; the listener must be
     * non-null whenever a live reference remains, since equals is called on it.
     */
    public void removeToggleChangedListener(OnToggleChangedListener listener) {
        for (int i = this.mToggleChangedListeners.size() - 1; i >= 0; i--) {
            WeakReference<OnToggleChangedListener> reference = this.mToggleChangedListeners.get(i);
            if (reference.get() == null || listener.equals(reference.get())) {
                this.mToggleChangedListeners.remove(i);
            }
        }
    }

    /**
     * Unregisters the receiver and all observers and drops listeners; the static status arrays
     * keep their last values.
     */
    public void onDestroy() {
        mContext.unregisterReceiver(mBroadcastReceiver);
        mResolver.unregisterContentObserver(mMobileDataEnableObserver);
        mResolver.unregisterContentObserver(mMobilePolicyEnableObserver);
        mResolver.unregisterContentObserver(mFlightModeObserver);
        mResolver.unregisterContentObserver(mTorchEnableObserver);
        mResolver.unregisterContentObserver(mAccelerometerRotationObserver);
        mResolver.unregisterContentObserver(mVibrateEnableObserver);
        mToggleChangedListeners.clear();
        // Clearing the singleton makes the next createInstance build a new instance and register
        // again.
        sToggleManager = null;
    }

    public interface OnToggleChangedListener {
        public void onToggleChanged(int toggle);
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly; adding the
     * same listener twice notifies it twice.
     */
    public void setOnToggleChangedListener(OnToggleChangedListener listener) {
        mToggleChangedListeners.add(new WeakReference<OnToggleChangedListener>(listener));
    }

    /**
     * Recomputes the data toggle from the helper plus cached policy, flight mode and SIM state; a
     * failure leaves both flags unchanged.
     */
    private void updateDataToggle() {
        try {
            mMobileDataEnable = mMobileDataUtils.isMobileEnable(mContext);
            // On only if data is enabled, the policy allows it, airplane mode is off and a SIM is
            // present; for example airplane mode on gives status false and disabled true, so
            // toggleData returns false.
            updateToggleStatus(TOGGLE_DATA, mMobileDataEnable && mMobilePolicyEnable && !mFlightMode && !mIsSimMissing);
            updateToggleDisabled(TOGGLE_DATA, mFlightMode || mIsSimMissing);
            LogTag.logWithTag(TAG, "updateDataToggle success");
        } catch (Throwable e) {
            Log.e(TAG, "updateDataToggle failed, " + e.toString());
        }
    }

    /**
     * Routes each registered broadcast to the matching update method; all run on the thread the
     * receiver is delivered on.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) || (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))) {
                updateWifiToggle(intent);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                updateBluetoothToggle();
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                // A ringer mode change can also change the vibrate setting, so both toggles are
                // refreshed.
                updateRingerToggle();
                updateVibrateToggle();
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                updateFlightModeToggle();
            } else if (action.equals(ACTION_SIM_STATE_CHANGED)) {
                // A SIM counts as missing when the telephony manager reports no ICC card; the data
                // toggle is then off and disabled.
                mIsSimMissing = !TelephonyManager.getDefault().hasIccCard();
                updateDataToggle();
            }
        }
    };
}
