/*
 * Drives the entries page end to end. MainActivity opened with the TOUCH_ASSISTANT_ENTRIES action
 * shows the stored entries as rows. Dragging a row reorders and saves the entries. Tapping a row
 * opens EntryPickerFragment, which replaces that slot with a toggle or, through its app item, with
 * an app picked in AppPickerFragment. Fragments are found by tag, and the picker's items live in a
 * child fragment. Each lookup therefore only works after idle() has let the transaction run.
 */
package com.miui.touchassistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.MainActivity;
import com.miui.touchassistant.R;
import com.miui.touchassistant.settings.AssistantSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EntriesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The label goes on both the activity info and the resolve info, so the same label shows
     * whichever one the app reads. The launcher registration puts the app into launcher queries.
     */
    private void addApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName(packageName, packageName + ".Main"));
        info.activityInfo.nonLocalizedLabel = label;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private static void idle() {
        // Runs the main looper up to one second ahead, so work posted with a short delay also
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static PreferenceFragmentCompat picker(MainActivity activity) {
        // The preference fragment sits in the child manager of the fragment tagged
        // EntryPickerFragment; if the picker is not shown, picker is null and this call throws.
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("EntryPickerFragment");
        return (PreferenceFragmentCompat) picker.getChildFragmentManager().findFragmentByTag("EntryPickerPreferenceFragment");
    }

    @Test
    public void entriesPageListsReordersAndReplacesSlotsWithAToggleOrAnApp() {
        // AsyncTask work runs inline on the calling thread, so lists loaded in the background are
        // ready without waiting on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addApp("com.example.pay", "Pay");
        addApp("com.example.notes", "Notes");
        AssistantSettings.setEnabled(app, 1);
        // Three slots: the Wi-Fi toggle, the lock toggle and the Pay app.
        AssistantSettings.setEntries(app, Arrays.asList("toggle_wifi", "toggle_lock", "com.example.pay/com.example.pay.Main"));
        Intent intent = new Intent("miui.intent.action.TOUCH_ASSISTANT_ENTRIES").setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();

        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("EntriesFragment")
                .requireView().findViewById(android.R.id.list);
        // Row 0 shows the Wi-Fi label in view m and an icon in view k; row 2 shows the app's
        // label.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Wi-Fi", ((TextView) row.findViewById(R.id.m)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.k)).getDrawable());
        assertEquals("Pay", ((TextView) list.getLayoutManager().findViewByPosition(2).findViewById(R.id.m)).getText().toString());

        // ItemTouchHelper attaches itself to the list as an item decoration, so the helper is
        // found by scanning the decorations.
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // The callback field of ItemTouchHelper is not public, so it is read by reflection; if no
        // helper was found, helper is null and this call fails.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // onMove moves position 0 onto position 1, and clearView ends the gesture as a drop would.
        // After both, the stored order must have the first two entries swapped.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        callback.clearView(list, first);
        idle();
        assertEquals(Arrays.asList("toggle_lock", "toggle_wifi", "com.example.pay/com.example.pay.Main"),
                AssistantSettings.getEntries(app));

        // Row 0 now holds toggle_lock; tapping it opens the picker for that slot.
        list.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        // Neither toggle_wifi, which slot 1 already holds, nor toggle_wifi_ap is offered.
        assertNull(picker(activity).findPreference("toggle_wifi"));
        assertNull(picker(activity).findPreference("toggle_wifi_ap"));
        picker(activity).findPreference("toggle_rotate").performClick();
        idle();
        // The picked toggle replaces slot 0 and the back stack holds one entry again.
        assertEquals("toggle_rotate", AssistantSettings.getEntries(app).get(0));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Row 1 now holds toggle_wifi; the picker's app item leads on to the app list.
        list.getLayoutManager().findViewByPosition(1).performClick();
        idle();
        picker(activity).findPreference("app").performClick();
        idle();
        RecyclerView apps = activity.getSupportFragmentManager().findFragmentByTag("AppPickerFragment")
                .requireView().findViewById(android.R.id.list);
        // Pay, already in slot 2, is at position 1 and shown disabled; position 0 is Notes, which
        // the tap below picks.
        View used = apps.getLayoutManager().findViewByPosition(1);
        assertEquals("Pay", ((TextView) used.findViewById(R.id.l)).getText().toString());
        assertFalse(used.isEnabled());
        apps.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        // Notes replaces only slot 1, and the back stack again has a single entry.
        assertEquals("com.example.notes/com.example.notes.Main", AssistantSettings.getEntries(app).get(1));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
