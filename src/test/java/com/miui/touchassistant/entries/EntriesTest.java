/*
 * Checks how EntryManager resolves entry keys and the pay-app dialog. A key of the form
 * package/class resolves to AppEntryInfo, a toggle key to ToggleEntryInfo, and KEY_SCAN_TO_PAY to
 * NormalEntryInfo. Whether a key is supported depends on the package manager: an app key needs its
 * activity registered, and toggle_torch needs the camera flash feature. The second test drives
 * PayEntriesDialogActivity in payment-code mode and checks that a tap on an app stores it only in
 * the payment-code list and ends the activity with RESULT_OK.
 */
package com.miui.touchassistant.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.miui.touchassistant.PayEntriesDialogActivity;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.LiteToggleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keysResolveByKindAndOnlyKnownOrInstalledOnesAreSupported() {
        // Registering this activity is what makes the Pay key count as installed at the support
        // check below.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.pay", "com.example.pay.Main"));
        assertTrue(EntryManager.getEntryInfo("toggle_torch") instanceof ToggleEntryInfo);
        assertEquals(LiteToggleManager.TOGGLE_TORCH, EntryManager.getToggleType("toggle_torch"));
        assertTrue(EntryManager.getEntryInfo(Entries.KEY_SCAN_TO_PAY) instanceof NormalEntryInfo);
        assertTrue(EntryManager.getEntryInfo("com.example.pay/com.example.pay.Main") instanceof AppEntryInfo);

        assertTrue(EntryManager.isEntrySupported("com.example.pay/com.example.pay.Main"));
        // A key of the same shape whose activity was never registered is unsupported.
        assertFalse(EntryManager.isEntrySupported("com.example.gone/com.example.gone.Main"));
        assertFalse(EntryManager.isEntrySupported("no_such_entry"));
        // toggle_torch stays unsupported until FEATURE_CAMERA_FLASH is set, so its support follows
        // that feature alone.
        assertFalse(EntryManager.isEntrySupported("toggle_torch"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(EntryManager.isEntrySupported("toggle_torch"));
        // Nothing in this test writes entries, so getEntries gives the default list.
        assertEquals(EntryManager.getDefaultEntries(), AssistantSettings.getEntries(app));
    }

    @Test
    public void payEntriesDialogRecordsTheChosenAppAndReturnsOk() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.pay";
        info.activityInfo.name = "com.example.pay.Main";
        info.nonLocalizedLabel = "Pay";
        // Registering Pay for the launcher MAIN query is what puts it at position 0 of the dialog
        // list clicked below.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        // The mode extra decides which list the choice goes to: in payment-code mode the
        // scan-to-pay list stays empty.
        Intent intent = new Intent(app, PayEntriesDialogActivity.class).putExtra("mode", PayEntriesDialog.MODE_PAYMENT_CODE);
        PayEntriesDialogActivity activity = Robolectric.buildActivity(PayEntriesDialogActivity.class, intent).setup().get();
        // Idling runs the posted work that shows the dialog before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();

        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click uses no view, position 0 and id 0; the dialog then stores the app of that row.
        apps.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("com.example.pay"), AssistantSettings.getPaymentCodeApps(app));
        assertTrue(AssistantSettings.getScanToPayApps(app).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
