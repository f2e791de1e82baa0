/*
 * Tests LiteToggleManager against a fake platform. setUp installs proxy window and notification
 * services that write rotation to the system setting and keep a zen mode. setPlatform puts every
 * toggle's platform state on or off in one step. The tests check three things: createInstance
 * reads each state, performToggle flips it and tells the listener, and missing Bluetooth or a
 * missing SIM read as off. Each test must create the manager through start() after the platform
 * state is set, and tearDown destroys it.
 */
package com.miui.touchassistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.INotificationManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IInterface;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.IWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The subclass shadow takes the place of Robolectric's ContextImpl shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiteToggleManagerTest.ShadowContextImplAsUser.class)
public class LiteToggleManagerTest {
    /** Robolectric registers receivers as a user only without flags; the app's flags call gets the same. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowContextImplAsUser extends ShadowContextImpl {
        @Implementation
        protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter,
                String permission, Handler scheduler, int flags) {
            // The user handle is dropped, so a receiver registered for a user gets broadcasts sent
            // through app.sendBroadcast like any other.
            return registerReceiver(receiver, filter, permission, scheduler, flags);
        }
    }

    /**
     * These toggles have an on or off state that setPlatform can set; the first test checks each
     * of them in both states.
     */
    private static final int[] STATEFUL = {LiteToggleManager.TOGGLE_DATA, LiteToggleManager.TOGGLE_BLUETOOTH,
            LiteToggleManager.TOGGLE_ROTATE, LiteToggleManager.TOGGLE_RINGER, LiteToggleManager.TOGGLE_VIBRATE,
            LiteToggleManager.TOGGLE_TORCH, LiteToggleManager.TOGGLE_WIFI};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final List<Integer> changed = new ArrayList<>();
    /**
     * Records each toggle id the manager reports; flip clears it before each tap.
     */
    private final LiteToggleManager.OnToggleChangedListener listener = changed::add;
    private LiteToggleManager manager;
    /**
     * Shared between the fake notification service, which reads and writes it, and setPlatform,
     * which sets it directly.
     */
    private int zenMode;

    @Before
    public void setUp() {
        // The platform's window and notification services: rotation lock lands in the setting the
        // platform keeps, and a zen mode change changes the ringer, which the platform announces.
        InvocationHandler platform = (proxy, method, args) -> {
            // One handler serves both interfaces, so calls are told apart by method name.
            switch (method.getName()) {
                case "freezeRotation":
                case "thawRotation":
                    // thawRotation writes 1, meaning rotation follows the sensor; freezeRotation
                    // writes 0.
                    Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION,
                            method.getName().equals("thawRotation") ? 1 : 0);
                    break;
                case "setZenMode":
                    zenMode = (Integer) args[0];
                    // The broadcast lets the manager's receiver see the ringer change that a zen
                    // mode change causes.
                    app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
                    break;
                case "getZenMode":
                    return zenMode;
            }
            // Any other call gets the default of its return type: zero or false for primitives,
            // null for objects.
            return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
        };
        ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class,
                service(IWindowManager.class, platform));
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, INotificationManager.class,
                service(INotificationManager.class, platform));
        // Clearing the cached service makes NotificationManager fetch the proxy just added instead
        // of a service cached earlier.
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", null);
    }

    @After
    public void tearDown() {
        // Tests that destroy the manager themselves set it to null, so it is not destroyed twice.
        if (manager != null) {
            manager.onDestroy();
        }
    }

    private static IInterface service(Class<? extends IInterface> type, InvocationHandler handler) {
        // The proxy implements only the given interface and passes every call to the handler.
        return (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
    }

    private void start() {
        // Each start makes a new manager, after the platform state it should read was set.
        manager = LiteToggleManager.createInstance(app);
        manager.setOnToggleChangedListener(listener);
    }

    /** Puts every toggle's platform state on or off; Wi-Fi tells its state by a sticky broadcast. */
    private void setPlatform(boolean on) {
        wifi.setWifiEnabled(on);
        // The broadcast is sticky, so a receiver registered later, in start(), still gets the
        // current Wi-Fi state.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(on);
        // On outside Japan writes 0, meaning rotation locked, since there the toggle is lit while
        // rotation is locked; in Japan on writes 1.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, on == Utils.isJapanRegion() ? 1 : 0);
        Settings.System.putInt(resolver, LiteToggleManager.VIBRATE_IN_NORMAL, on ? 1 : 0);
        Settings.Global.putString(resolver, LiteToggleManager.TORCH_STATE, on ? "1" : "0");
        // On maps to no interruptions and off to no zen mode; the fake getZenMode reports this
        // value.
        zenMode = on ? Settings.Global.ZEN_MODE_NO_INTERRUPTIONS : Settings.Global.ZEN_MODE_OFF;
    }

    @Test
    public void createInstanceReportsEachToggleState() {
        for (boolean on : new boolean[] {false, true}) {
            setPlatform(on);
            start();
            for (int toggle : STATEFUL) {
                assertEquals("toggle " + toggle, on, LiteToggleManager.getStatus(toggle));
            }
            manager.onDestroy();
        }
        // The loop already destroyed the last manager, so tearDown must skip it.
        manager = null;
        // Lit while rotation is locked outside Japan, so its label names the lock.
        assertTrue(app.getString(LiteToggleManager.getName(app, LiteToggleManager.TOGGLE_ROTATE)).contains("lock"));
    }

    @Test
    public void performToggleFlipsStateAndTellsListener() {
        setPlatform(false);
        start();
        Runnable none = () -> { };
        // Wi-Fi and Bluetooth need a platform broadcast after the tap before their state counts as
        // changed; the other toggles need none. Rotation and ringer are flipped twice, to check
        // both directions.
        flip(LiteToggleManager.TOGGLE_WIFI, () -> app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState())));
        flip(LiteToggleManager.TOGGLE_BLUETOOTH, () -> app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        flip(LiteToggleManager.TOGGLE_ROTATE, none);
        flip(LiteToggleManager.TOGGLE_ROTATE, none);
        flip(LiteToggleManager.TOGGLE_VIBRATE, none);
        flip(LiteToggleManager.TOGGLE_RINGER, none);
        flip(LiteToggleManager.TOGGLE_RINGER, none);
        // After one flip from off, the platform's Wi-Fi and Bluetooth are on.
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /** Taps the toggle; the platform then reports the change where it does so by broadcast. */
    private void flip(int toggle, Runnable platformReport) {
        boolean before = LiteToggleManager.getStatus(toggle);
        changed.clear();
        manager.performToggle(toggle);
        platformReport.run();
        // Idling delivers the broadcasts and runs work the manager posted before the state is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("toggle " + toggle, !before, LiteToggleManager.getStatus(toggle));
        assertTrue("listener of " + toggle, changed.contains(toggle));
    }

    @Test
    public void missingBluetoothAndSimReadAsSuch() {
        setPlatform(true);
        // Bluetooth is marked unsupported before start, so the manager is created on a device
        // without it, even though setPlatform asked for Bluetooth on.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start();
        assertFalse(LiteToggleManager.getStatus(LiteToggleManager.TOGGLE_BLUETOOTH));
        assertFalse(manager.performToggle(LiteToggleManager.TOGGLE_BLUETOOTH));

        // The SIM goes absent after start, and the broadcast tells the manager. Data then reads
        // off and disabled although setPlatform turned data on.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        app.sendBroadcast(new Intent(LiteToggleManager.ACTION_SIM_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertFalse(LiteToggleManager.getStatus(LiteToggleManager.TOGGLE_DATA));
        assertTrue(LiteToggleManager.isDisabled(LiteToggleManager.TOGGLE_DATA));
    }
}
