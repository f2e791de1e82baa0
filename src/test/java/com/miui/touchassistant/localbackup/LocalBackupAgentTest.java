/*
 * Runs the same settings round trip as TACloudBackupServiceTest through LocalBackupAgent instead
 * of the cloud binder. The settings are changed, then onFullBackup writes them to backup.json in
 * the files directory. After the reset, onDataRestore reads that file back, then onRestoreEnd
 * runs. assertRestored then checks the same values, service start and broadcast as the cloud test.
 */
package com.miui.touchassistant.localbackup;

import static com.miui.touchassistant.cloudbackup.TACloudBackupServiceTest.assertRestored;
import static com.miui.touchassistant.cloudbackup.TACloudBackupServiceTest.changeSettings;
import static com.miui.touchassistant.cloudbackup.TACloudBackupServiceTest.resetSettings;

import android.app.Application;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.List;

import miui.app.backup.BackupMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupAgentTest {
    @Test
    public void fileBackupThenRestoreBringsSettingsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> entries = changeSettings(app);
        LocalBackupAgent agent = Robolectric.setupBackupAgent(LocalBackupAgent.class);
        File file = new File(app.getFilesDir(), "backup.json");
        // Not closed: closing a ParcelFileDescriptor needs java.io opened to reflection on the JVM.
        agent.onFullBackup(ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE), 0);

        resetSettings(app);
        BackupMeta meta = new BackupMeta();
        // A fresh BackupMeta is passed here and the same object goes to onRestoreEnd.
        agent.onDataRestore(meta, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        agent.onRestoreEnd(meta);
        assertRestored(app, entries);
    }
}
