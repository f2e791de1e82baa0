/*
 * Checks and requests a Bluetooth restrict state held in global settings. restrictBluetooth acts
 * only when the adapter is on and the restrict flag is not yet set. It then sends a broadcast to
 * the com.android.bluetooth package carrying the state change. The two getters read the global
 * flags through the application context, and 1 counts as set.
 */
package com.miui.touchassistant.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.miui.touchassistant.AssistantApp;

public class LocalBluetoothAdapter {

    private static String TAG = "TouchAssistant_LocalBluetoothAdapter";

    /**
     * Example: adapter ON with bluetooth_restricte_state 0 sends the broadcast and returns true if
     * the send did not throw; an adapter not ON, or a flag already 1, returns false without
     * sending.
     */
    public static boolean restrictBluetooth(Context context, BluetoothAdapter bluetoothAdapter) {
        boolean isRestrict = false;
        int bluetoothState = bluetoothAdapter.getState();
        if (bluetoothState != BluetoothAdapter.STATE_ON) {
            Log.e(TAG, "enableBluetoothRestrict = " + bluetoothState);
            return false;
        }
        boolean restrictState = isBluetoothRestricted();
        Log.d(TAG, "  restrictState = " + restrictState);
        if (!restrictState) {
            isRestrict = sendRestrictStateChanged(context,
                    BluetoothAdapter.STATE_ON,
                    BluetoothAdapter.STATE_OFF, true);
        }
        return isRestrict;
    }

    public static boolean isBluetoothRestricted() {
        int enable = Settings.Global.getInt(AssistantApp.getAppContext().getContentResolver(),
                "bluetooth_restricte_state", 0);
        Log.d(TAG, "getBluetoothRestrictState enable = " + enable);
        return enable == 1;
    }

    public static boolean isBluetoothRestrictSupported() {
        int enable = Settings.Global.getInt(AssistantApp.getAppContext().getContentResolver(),
                "enable_bluetooth_restricte", 0);
        Log.d(TAG, "isSupportBluetoothRestrict = " + enable);
        return enable == 1;
    }

    private static boolean sendRestrictStateChanged(Context context, int prevState, int state,
            boolean write) {
        boolean result;
        Log.i(TAG, "sendRestrictStateChanged Change: " + state);
        // prevState and state go into the standard Bluetooth state extras, and write goes into the
        // package-specific boolean extra.
        Intent intent = new Intent("android.xiaomi.bluetooth.WRITE_RESTRICT_STATE_CHANGED");
        intent.setPackage("com.android.bluetooth");
        intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, prevState);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        intent.putExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE_WRITE", write);
        // The flag constant is hidden, so it is read reflectively; if that fails, the broadcast
        // still goes out without it.
        try {
            intent.addFlags((int) ReflectUtil.getStaticField(Intent.class, "FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT"));
            Log.d(TAG, "get FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT success");
        } catch (Throwable e) {
            Log.e(TAG, "get FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT failed");
        }
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // Sent to all users; the result is true whenever the send did not throw, which says
        // nothing about delivery.
        try {
            context.sendBroadcastAsUser(intent, (UserHandle) ReflectUtil.getStaticField(UserHandle.class, "ALL"));
            result = true;
            Log.e(TAG, "sendRestrictStateChanged success: ");
        } catch (Throwable e) {
            Log.e(TAG, "sendRestrictStateChanged failed: " + e);
            result = false;
        }
        return result;
    }

}
