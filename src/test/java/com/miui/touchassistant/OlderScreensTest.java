/*
 * Robolectric tests for three list screens: the app picker, the auto-hide list and the shortcut
 * entries list. setUp registers two launcher activities labelled Notes and Pay with the shadow
 * package manager, and makes paused AsyncTasks run inline so that app lists load synchronously.
 * start() then runs the main looper so that posted work and layout finish before a test looks at
 * rows. Each test seeds AssistantSettings, opens a screen, clicks rows found by row(), and checks
 * the stored settings or the activity result.
 */
package com.miui.touchassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.settings.AssistantSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The older list screens: AppPickerActivity, AutoHideActivity and EntriesActivity. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Component string in package/class form for the Pay activity registered in setUp, which is
     * the form the entries list stores for an app slot.
     */
    private static final String PAY = "com.example.pay/com.example.pay.Main";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs AsyncTask bodies on the calling thread, so the app lists are filled before any
        // assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String label : new String[] {"Notes", "Pay"}) {
            // The label gives the package name, for example "Pay" becomes com.example.pay with
            // activity com.example.pay.Main.
            String packageName = "com.example." + label.toLowerCase();
            ResolveInfo info = new ResolveInfo();
            // addActivityIfNotPresent registers the component and returns its ActivityInfo, which
            // then carries the label.
            info.activityInfo = shadowOf(app.getPackageManager())
                    .addActivityIfNotPresent(new ComponentName(packageName, packageName + ".Main"));
            // The label is set on both the activity and the resolve info, so the screen shows the
            // same text whichever one it reads.
            info.activityInfo.nonLocalizedLabel = label;
            info.nonLocalizedLabel = label;
            // Registering against a MAIN/LAUNCHER intent makes both apps appear in launcher
            // queries.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
    }

    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.setupActivity(type);
        // Advances the main looper by one second so that posted tasks and layout passes run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Only looks at children that are currently laid out, so rows scrolled out of view are never
     * found. It throws AssertionError when no row matches, and a row without a textId view fails
     * on the cast.
     */
    private static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void appPickerDisablesUsedAppsAndReturnsThePickedOne() {
        AssistantSettings.setEntries(app, Arrays.asList("toggle_wifi", PAY));
        AppPickerActivity activity = start(AppPickerActivity.class);

        // Pay is already an entry, so its row is disabled and shows a visible checkbox.
        View pay = row(activity.getListView(), R.id.label, "Pay");
        assertFalse(pay.isEnabled());
        assertEquals(View.VISIBLE, pay.findViewById(android.R.id.checkbox).getVisibility());
        // Picking Notes sets RESULT_OK with the Notes component in the result intent and finishes
        // the picker.
        row(activity.getListView(), R.id.label, "Notes").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadowOf(activity).getResultIntent().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoHideSwitchesAddAndRemovePackages() {
        // Pay starts out auto-hidden.
        AssistantSettings.addAutoHidePackage(app, "com.example.pay");
        AutoHideActivity activity = start(AutoHideActivity.class);

        // Clicking Pay's switch removes it, and clicking the Notes row adds Notes, leaving only
        // Notes stored.
        row(activity.getListView(), R.id.label, "Pay").findViewById(R.id.checked).performClick();
        row(activity.getListView(), R.id.label, "Notes").performClick();
        assertEquals(Collections.singletonList("com.example.notes"), AssistantSettings.getAutoHidePackages(app));
    }

    @Test
    public void entriesListSavesADragReorderAndTheAppPickedForASlot() {
        AssistantSettings.setEntries(app, Arrays.asList("toggle_wifi", "toggle_lock", PAY));
        EntriesActivity activity = start(EntriesActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        // Three stored entries give three rows.
        assertEquals(3, list.getChildCount());
        assertEquals("Pay", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        // The toggle entry's icon gets a color filter, while the app entry's icon keeps none.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getColorFilter());
        assertNull(((ImageView) list.getChildAt(2).findViewById(R.id.icon)).getColorFilter());

        long now = SystemClock.uptimeMillis();
        // Vertical center of the third row, the drop target.
        float y = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        // A DOWN on the first row's drag handle starts the drag, and the MOVE is sent to the list
        // itself.
        list.getChildAt(0).findViewById(R.id.drag).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, y, 0));
        // Moving alone does not save anything; only the UP commits the order, moving toggle_wifi
        // from position 0 to 2.
        assertEquals(Arrays.asList("toggle_wifi", "toggle_lock", PAY), AssistantSettings.getEntries(app));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        assertEquals(Arrays.asList("toggle_lock", PAY, "toggle_wifi"), AssistantSettings.getEntries(app));

        // Clicking slot 1, the Pay slot, starts EntryPickerActivity with index 1 in its extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryPickerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index", -1));
        // The picker is built from the intent that was started, so it edits slot 1.
        EntryPickerActivity picker = Robolectric.buildActivity(EntryPickerActivity.class, started).setup().get();
        Fragment pickerFragment = picker.getSupportFragmentManager().findFragmentByTag("EntryPickerFragment");
        ((PreferenceFragmentCompat) pickerFragment.getChildFragmentManager()
                .findFragmentByTag("EntryPickerPreferenceFragment")).findPreference("app").performClick();
        // Lets the app picker fragment be added after the preference click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView apps = picker.getSupportFragmentManager().findFragmentByTag("AppPickerFragment")
                .requireView().findViewById(android.R.id.list);
        // Position 0 is Notes, which replaces Pay in slot 1.
        apps.getLayoutManager().findViewByPosition(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("toggle_lock", "com.example.notes/com.example.notes.Main", "toggle_wifi"),
                AssistantSettings.getEntries(app));
        // The still-open entries list shows the new app name in row 1.
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }
}
