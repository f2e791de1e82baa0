/*
 * Full-backup agent that hands both the backup and the restore of settings to
 * SettingsBackupHelper, each time with a new TACloudBackupImpl, and returns 0 from both. When a
 * restore ends, it sets the need-be-killed flag on the BackupManager before deferring to the
 * superclass.
 */
package com.miui.touchassistant.localbackup;

import android.os.ParcelFileDescriptor;

import com.miui.touchassistant.cloudbackup.TACloudBackupImpl;
import com.xiaomi.settingsdk.backup.SettingsBackupHelper;

import miui.app.backup.BackupManager;
import miui.app.backup.BackupMeta;
import miui.app.backup.FullBackupAgent;

public class LocalBackupAgent extends FullBackupAgent {
    protected int onFullBackup(ParcelFileDescriptor data, int flags) {
        SettingsBackupHelper.backupSettings(getApplicationContext(), data, new TACloudBackupImpl());
        return 0;
    }

    protected int onDataRestore(BackupMeta meta, ParcelFileDescriptor data) {
        SettingsBackupHelper.restoreSettings(getApplicationContext(), data, new TACloudBackupImpl());
        return 0;
    }

    @Override
    protected int onRestoreEnd(BackupMeta meta) {
        BackupManager.getBackupManager(this).setIsNeedBeKilled(true);
        return super.onRestoreEnd(meta);
    }

    /**
     * Returns 1 whatever currentVersion is passed in.
     */
    protected int getVersion(int currentVersion) {
        return 1;
    }
}
