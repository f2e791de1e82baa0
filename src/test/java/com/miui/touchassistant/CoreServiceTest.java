/*
 * Starts CoreService under Robolectric with the assistant enabled and a chosen set of entries. It
 * then drives the floating ball and panel windows with synthetic touches and clicks. Results are
 * checked on the shadow window manager's view list, on the saved settings and on the system
 * services the entries act on. Each test starts its own service through start() and destroys it
 * afterwards, so windows do not carry over between tests.
 */
package com.miui.touchassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.LiteToggleManagerTest;
import com.miui.touchassistant.view.FloatPanelView;
import com.miui.touchassistant.view.FloatTouchView;
import com.miui.touchassistant.view.SideKickView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The floating ball as CoreService puts it on screen, driven by touches on its windows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiteToggleManagerTest.ShadowContextImplAsUser.class, CoreServiceTest.ShadowRingerInternal.class})
public class CoreServiceTest {
    /** The host's internal ringer mode is the ringer mode Robolectric holds. */
    @Implements(AudioManager.class)
    public static class ShadowRingerInternal extends ShadowAudioManager {
        /**
         * The app reads the internal ringer mode; mapping it to the public mode makes
         * setRingerMode calls in the tests visible to it.
         */
        @Implementation
        protected int getRingerModeInternal() {
            return getRingerMode();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    private ServiceController<CoreService> service;

    @Before
    public void enable() {
        // An enabled value of 1 lets the started service show the ball.
        AssistantSettings.setEnabled(context, 1);
    }

    @After
    public void stop() {
        // Null when a test never started the service or already destroyed it itself.
        if (service != null) {
            service.destroy();
        }
    }

    private void start(String action) {
        service = Robolectric.buildService(CoreService.class,
                new Intent("com.miui.touchassistant." + action)).create().startCommand(0, 1);
        // Runs the work the service posted at start, such as adding the ball window.
        ShadowLooper.idleMainLooper();
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T window(Class<T> type) {
        for (View view : views()) {
            if (type.isInstance(view)) {
                return (T) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view) {
        // Both events land at (10, 10) inside the view, making a tap with no movement; the idle
        // afterwards runs whatever the tap posted.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper();
    }

    private ComponentName install(String packageName) {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        // Registers a launchable component named <package>.Main, so an entry for this app can be
        // resolved and started.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        return app;
    }

    @Test
    public void tapOpensPanelWhoseEntriesRun() {
        ComponentName app = install("com.example.app");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Turns wifi off first, so the toggle entry's effect shows as wifi turning on.
        wifi.setWifiEnabled(false);
        AssistantSettings.setEntries(context, Arrays.asList(app.flattenToString(), "toggle_wifi"));
        start("SHOW_FLOATING_WINDOW");
        FloatTouchView ball = window(FloatTouchView.class);
        tap(ball);
        FloatPanelView panel = window(FloatPanelView.class);
        assertEquals(2, panel.getEntryCount());

        ((ViewGroup) panel.findViewById(R.id.oval_panel)).getChildAt(0).performClick();
        // The first icon is the app entry, so its click must launch that component and close the
        // panel window.
        assertEquals(app, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertEquals(null, window(FloatPanelView.class));

        // Reopens the panel; the second icon is the wifi toggle, which was off, so its click must
        // turn wifi on.
        tap(ball);
        ((ViewGroup) panel.findViewById(R.id.oval_panel)).getChildAt(1).performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void removingAppAddedWhileRunningDropsItsIcon() {
        AssistantSettings.setEntries(context, Arrays.asList("toggle_wifi"));
        start("SHOW_FLOATING_WINDOW");
        // The app is installed only after the service started, so the service must take in new
        // entries while running.
        ComponentName maps = install("org.example.maps");
        AssistantSettings.setEntries(context, Arrays.asList("toggle_wifi", maps.flattenToString()));
        // setEntries notifies the provider URI; idling runs the service's reaction before the ball
        // is tapped.
        ShadowLooper.idleMainLooper();
        tap(window(FloatTouchView.class));
        FloatPanelView panel = window(FloatPanelView.class);
        assertEquals(2, panel.getEntryCount());

        shadowOf(context.getPackageManager()).removePackage(maps.getPackageName());
        // Removes the package, then announces the removal with the broadcast the system would
        // send, carrying the package in its data URI.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.maps")));
        ShadowLooper.idleMainLooper();
        // The open panel must drop the removed app's icon and keep only the wifi toggle.
        assertEquals(1, panel.getEntryCount());
    }

    @Test
    public void packageChangeStillQueuedWhenTheServiceStopsIsDropped() {
        ComponentName maps = install("org.example.maps");
        AssistantSettings.setEntries(context, Arrays.asList("toggle_wifi", maps.flattenToString()));
        start("SHOW_FLOATING_WINDOW");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.maps")));
        // The receiver takes the broadcast and posts its handling, which runs after the service stopped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Destroys the service while the posted handling is still queued, and clears the field so
        // tearDown does not destroy it again.
        service.destroy();
        service = null;
        ShadowLooper.idleMainLooper();
        // The late handling must not put any window back after the service is gone.
        assertTrue(views().isEmpty());
    }

    @Test
    public void silentIconFollowsRingerSetElsewhere() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        AssistantSettings.setEntries(context, Arrays.asList("toggle_ringer"));
        start("SHOW_FLOATING_WINDOW");
        tap(window(FloatTouchView.class));
        View icon = ((ViewGroup) window(FloatPanelView.class).findViewById(R.id.oval_panel)).getChildAt(0);
        // With the ringer set to silent, the ringer icon is drawn as activated.
        assertTrue(icon.isActivated());

        // Clicks the panel's own view, then changes the ringer outside the app, so the reopened
        // panel must read the current mode.
        window(FloatPanelView.class).performClick();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tap(window(FloatTouchView.class));
        icon = ((ViewGroup) window(FloatPanelView.class).findViewById(R.id.oval_panel)).getChildAt(0);
        assertFalse(icon.isActivated());
    }

    @Test
    public void dragMovesBallToNearerEdgeAndSavesIt() {
        start("SHOW_FLOATING_WINDOW");
        FloatTouchView ball = window(FloatTouchView.class);
        int y = ((WindowManager.LayoutParams) ball.getLayoutParams()).y;
        touch(ball, MotionEvent.ACTION_DOWN, 300, 200);
        // The finger moves from (300, 200) to (50, 100) in two steps: 240 px left and 100 px up in
        // total.
        touch(ball, MotionEvent.ACTION_MOVE, 60, 150);
        touch(ball, MotionEvent.ACTION_MOVE, 50, 100);
        touch(ball, MotionEvent.ACTION_UP, 50, 100);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(0, lp.x);
        // The ball moves up by the same 100 px that the finger moved, and x 0 puts it flush with
        // the left edge, the edge nearer the finger.
        assertEquals(y - 100, lp.y);
        assertTrue(AssistantSettings.isLeftHand(context));
        // The saved position is the ball's centre: for a window y of 400 and a 60-px ball, that is
        // 430.
        assertEquals(lp.y + context.getResources().getDimensionPixelSize(R.dimen.float_ball_size) / 2,
                AssistantSettings.getPositionY());
    }

    @Test
    public void autoHideSlidesBallAwayAndHandleBringsItBack() {
        AssistantSettings.setAutoHideEnabled(context, true);
        start("SHOW_FLOATING_WINDOW");
        FloatTouchView ball = window(FloatTouchView.class);
        // Two seconds in, the ball has not yet hidden.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, window(SideKickView.class));
        // Four seconds in, the auto-hide has fired, the edge handle window exists and the ball is
        // no longer visible.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SideKickView handle = window(SideKickView.class);
        assertNotEquals(View.VISIBLE, ball.getVisibility());

        // A touch-down on the handle alone removes the handle and shows the ball again.
        touch(handle, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(null, window(SideKickView.class));
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    @Test
    public void turningOffRemovesTheWindows() {
        start("SHOW_FLOATING_WINDOW");
        tap(window(FloatTouchView.class));
        // The ball plus the panel the tap opened.
        assertEquals(2, views().size());
        AssistantSettings.setEnabled(context, 0);
        // Writing 0 changes the system setting; idling lets the service react and remove both
        // windows.
        ShadowLooper.idleMainLooper();
        assertTrue(views().isEmpty());
    }

    @Test
    public void reloadRestoresDefaultsAndRebuildsBall() {
        AssistantSettings.setEntries(context, Arrays.asList("toggle_wifi"));
        AssistantSettings.setLeftHand(context, true);
        // Reload must restore the default entries and right-hand placement while leaving one
        // window, the ball.
        start("RELOAD");
        assertEquals(EntryManager.getDefaultEntries(), AssistantSettings.getEntries(context));
        assertFalse(AssistantSettings.isLeftHand(context));
        assertEquals(1, views().size());
        // Reload must also broadcast the "restored completed" action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "miui.action.TOUCHASSISTANT_RESTORED_COMPLETED".equals(i.getAction())));
    }
}
