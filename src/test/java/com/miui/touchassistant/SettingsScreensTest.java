/*
 * Robolectric tests for MainActivity's preference pages and for the edge distance and privacy
 * activities. launchMain starts MainActivity with a given action and idles; mainPreferences
 * reaches the preference fragment inside MainFragment's content fragment manager; findIn searches
 * a view tree for a widget type; tapUp presses the toolbar's Up button. The tests click
 * preferences and widgets, then check AssistantSettings, the next started service or activity, the
 * action bar title and whether the activity is finishing.
 */
package com.miui.touchassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.fragment.MainFragment;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.view.SimpleDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launchMain(String action) {
        // Only a MAIN launch gets the launcher category; other actions open a sub page directly.
        Intent intent = new Intent(action).setClass(app, MainActivity.class);
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs posted work, layout passes and page animations. */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static PreferenceFragmentCompat mainPreferences(MainActivity activity) {
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        // The preference fragment lives in MainFragment's own content fragment manager, not in the
        // activity's.
        return (PreferenceFragmentCompat) main.getContentFragmentManager().findFragmentByTag("MainPreferenceFragment");
    }

    /**
     * Depth-first, pre-order search that returns the root itself when it matches, otherwise the
     * first match in child order, or null when none exists.
     */
    private static <T extends View> T findIn(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findIn(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the Up button on the activity's toolbar. */
    private static void tapUp(android.app.Activity activity) {
        // The first ImageButton under the action bar view is taken as the Up button.
        findIn(activity.findViewById(androidx.appcompat.R.id.action_bar), ImageButton.class).performClick();
        idle();
    }

    @Test
    public void mainPageSwitchAndOptionsChangeTheSettingsAndOpenTheOtherPages() {
        MainActivity activity = launchMain(Intent.ACTION_MAIN);
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertEquals("Quick ball", bar.getTitle());
        PreferenceFragmentCompat prefs = mainPreferences(activity);
        // Drops the services started during launch, so the next getNextStartedService returns the
        // one the switch starts.
        shadowOf(app).clearStartedServices();

        // Enabling starts the service with the SHOW_FLOATING_WINDOW action.
        prefs.findPreference("enabled").performClick();
        assertTrue(AssistantSettings.isEnabled(app));
        assertEquals("com.miui.touchassistant.SHOW_FLOATING_WINDOW", shadowOf(app).getNextStartedService().getAction());

        // The motion setting is a Spinner inside the preference list; selecting index 1 stores "1"
        // once the looper has run.
        Spinner motion = findIn(prefs.getListView(), Spinner.class);
        motion.setSelection(1);
        idle();
        assertEquals("1", AssistantSettings.getMotionBehavior(app));

        prefs.findPreference("hide_when_fullscreen").performClick();
        prefs.findPreference("three_seconds_auto_hide").performClick();
        assertTrue(AssistantSettings.isHideWhenFullscreen(app));
        assertTrue(AssistantSettings.isAutoHideEnabled(app));

        // The edge and privacy entries each start their own activity.
        prefs.findPreference("edge_distance_entry").performClick();
        assertEquals(EdgeSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        prefs.findPreference("privacy_settings").performClick();
        assertEquals(PrivacySettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Shortcuts opens inside the same activity with the home-as-up option set.
        prefs.findPreference("function_settings").performClick();
        idle();
        assertEquals("Shortcuts", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The first Up removes the Shortcuts page and restores the main title without finishing;
        // the second Up finishes.
        tapUp(activity);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("EntriesFragment"));
        assertEquals("Quick ball", bar.getTitle());
        assertFalse(activity.isFinishing());
        tapUp(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upOnShortcutsStartedByItsActionClosesTheActivity() {
        AssistantSettings.setEnabled(app, 1);
        // Launched straight onto Shortcuts by its action, Up closes the activity instead of going
        // back to the main page.
        MainActivity activity = launchMain("miui.intent.action.TOUCH_ASSISTANT_ENTRIES");
        assertEquals("Shortcuts", activity.getSupportActionBar().getTitle());
        tapUp(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreToDefaultSendsReloadAfterItsDialog() {
        AssistantSettings.setEnabled(app, 1);
        PreferenceFragmentCompat prefs = mainPreferences(launchMain(Intent.ACTION_MAIN));
        shadowOf(app).clearStartedServices();

        // The confirmation dialog is tagged "dialog" in the preference fragment's parent manager;
        // only its positive button sends RELOAD.
        prefs.findPreference("restore_to_default").performClick();
        idle();
        SimpleDialogFragment dialog = (SimpleDialogFragment) prefs.getParentFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.miui.touchassistant.RELOAD", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void autoHideListAddsAndRemovesAPackageAndBackFinishes() {
        // Loads the app pages inline, so they are ready when the list is inspected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // 31 apps: a page holds 15.
        for (int i = 0; i < 31; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            // Zero-padded names, app00 to app30, so that App 00 is the first row.
            info.activityInfo.packageName = String.format("com.example.app%02d", i);
            info.activityInfo.name = "Main";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            info.nonLocalizedLabel = String.format("App %02d", i);
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        AssistantSettings.setEnabled(app, 1);
        MainActivity activity = launchMain("miui.intent.action.TOUCH_ASSISTANT_AUTOHIDE");
        Fragment autoHide = activity.getSupportFragmentManager().findFragmentByTag("AutoHideFragment");
        RecyclerView list = autoHide.requireView().findViewById(android.R.id.list);
        // The layout's scroll callback already brings page 2.
        assertEquals(30, list.getAdapter().getItemCount());
        // Holds positionStart and itemCount of the last insertion.
        int[] inserted = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        // Scrolling loads the third page, which holds the single remaining app: 1 row inserted at
        // position 30.
        list.scrollBy(0, 1);
        assertArrayEquals(new int[]{30, 1}, inserted);
        assertEquals(31, list.getAdapter().getItemCount());

        // Row 0 is com.example.app00; its switch adds it, and a click on the row removes it again.
        View row = list.getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.f).performClick();
        assertEquals("com.example.app00", AssistantSettings.getAutoHidePackages(app).get(0));
        row.performClick();
        assertTrue(AssistantSettings.getAutoHidePackages(app).isEmpty());

        // Opened by the auto-hide action, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void edgeSettingsStoreDefaultOrTheChosenDistance() {
        ActivityController<EdgeSettingsActivity> controller = Robolectric.buildActivity(EdgeSettingsActivity.class,
                new Intent(app, EdgeSettingsActivity.class)).setup();
        // Setting up the activity starts the service in edge-setting mode.
        assertEquals("com.miui.touchassistant.ACTION_ENTER_SET_EDGE_MODE", shadowOf(app).getNextStartedService().getAction());
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
                .findFragmentByTag("EdgeSettingsFragment");
        assertEquals(app.getString(R.string.edge_distance_title), controller.get().getSupportActionBar().getTitle());

        // Choosing custom mode shows a SeekBar once the looper has run.
        prefs.findPreference("edge_mode_custom").performClick();
        idle();
        SeekBar seekBar = findIn(prefs.getListView(), SeekBar.class);
        // One right key press moves the bar from 0 by one key increment, and that value is stored
        // as the edge distance.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(seekBar.getKeyProgressIncrement(), AssistantSettings.getEdgeDistance(app));

        prefs.findPreference("edge_mode_default").performClick();
        // Default mode stores -1.
        assertEquals(-1, AssistantSettings.getEdgeDistance(app));

        // Pausing the activity cancels edge-setting mode in the service.
        controller.pause();
        idle();
        assertEquals("com.miui.touchassistant.ACTION_CANCEL_SET_EDGE_MODE", shadowOf(app).getNextStartedService().getAction());
        tapUp(controller.get());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void privacyPageOpensThePolicy() {
        FragmentActivity activity = Robolectric.buildActivity(PrivacySettingsActivity.class,
                new Intent(app, PrivacySettingsActivity.class)).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("PrivacySettingsFragment");
        prefs.findPreference("key_view_privacy").performClick();
        // The policy opens through an ACTION_VIEW intent while the privacy page stays open; only
        // Up finishes it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        tapUp(activity);
        assertTrue(activity.isFinishing());
    }
}
