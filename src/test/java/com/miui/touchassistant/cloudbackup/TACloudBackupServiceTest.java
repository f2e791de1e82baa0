/*
 * Checks that settings survive a cloud backup round trip through the service's binder.
 * changeSettings writes non-default values, backupSettings captures them in a DataPackage,
 * resetSettings puts the defaults back, and restoreSettings must bring the changed values back.
 * The three helpers are public static so that LocalBackupAgentTest can run the same values and
 * checks through a file backup. Besides the values, assertRestored expects a restore to start
 * CoreService and to send the restored-completed broadcast.
 */
package com.miui.touchassistant.cloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.touchassistant.CoreService;
import com.miui.touchassistant.settings.AssistantSettings;
import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;
import com.xiaomi.settingsdk.backup.data.DataPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TACloudBackupServiceTest {
    /** Sets non-default settings and returns the entries it saved. */
    public static List<String> changeSettings(Application app) {
        // Reversing the entries read gives a saved order other than the starting one, as long as
        // the list holds two or more distinct entries.
        List<String> entries = new ArrayList<>(AssistantSettings.getEntries(app));
        Collections.reverse(entries);
        AssistantSettings.setEntries(app, entries);
        AssistantSettings.setEnabled(app, 1);
        AssistantSettings.setLeftHand(app, true);
        // 7 is distinct from -1, which getEdgeDistance gives when nothing was written (see
        // AssistantSettingsTest).
        AssistantSettings.setEdgeDistance(app, 7);
        AssistantSettings.addAutoHidePackage(app, "com.example.game");
        return entries;
    }

    /** Puts every setting that changeSettings touched back to its default. */
    public static void resetSettings(Application app) {
        // The empty list replaces the reversed order, so assertRestored passes only if the restore
        // writes the saved order back.
        AssistantSettings.setEntries(app, new ArrayList<>());
        AssistantSettings.setEnabled(app, 0);
        AssistantSettings.setLeftHand(app, false);
        AssistantSettings.setEdgeDistance(app, -1);
        AssistantSettings.removeAutoHidePackage(app, "com.example.game");
    }

    public static void assertRestored(Application app, List<String> entries) {
        assertEquals(entries, AssistantSettings.getEntries(app));
        assertTrue(AssistantSettings.isEnabled(app));
        assertTrue(AssistantSettings.isLeftHand(app));
        assertEquals(7, AssistantSettings.getEdgeDistance(app));
        assertEquals(Collections.singletonList("com.example.game"),
                AssistantSettings.getAutoHidePackages(app));
        // getNextStartedService takes the first service started that was not yet read; if no
        // service was started it gives null and the test fails on getComponent.
        assertEquals(CoreService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Any broadcast sent during the test with this action counts, not only the latest one.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "miui.action.TOUCHASSISTANT_RESTORED_COMPLETED".equals(i.getAction())));
    }

    @Test
    public void cloudBackupThenRestoreBringsSettingsBack() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> entries = changeSettings(app);
        // setupService creates the service and runs onCreate; the cast relies on onBind giving the
        // binder class that CloudBackupServiceBase declares.
        CloudBackupServiceBase.CloudBackupBinder binder = (CloudBackupServiceBase.CloudBackupBinder)
                Robolectric.setupService(TACloudBackupService.class).onBind(new Intent());
        // The backup runs while the changed values are still stored.
        DataPackage dataPackage = binder.backupSettings();

        resetSettings(app);
        // The package restored here is the one captured before the reset.
        binder.restoreSettings(dataPackage);
        assertRestored(app, entries);
    }
}
