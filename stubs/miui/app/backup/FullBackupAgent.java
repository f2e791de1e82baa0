// Stand-in for the vendor backup framework: an android BackupAgent whose host calls these hooks
// with the backup file.
package miui.app.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

public abstract class FullBackupAgent extends BackupAgent {
    protected abstract int onFullBackup(ParcelFileDescriptor data, int flags);

    protected abstract int onDataRestore(BackupMeta meta, ParcelFileDescriptor data);

    protected int onRestoreEnd(BackupMeta meta) {
        return 0;
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) {
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
    }
}
