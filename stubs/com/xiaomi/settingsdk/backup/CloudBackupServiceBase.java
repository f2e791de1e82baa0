// Stand-in for the vendor settings SDK: a bound Service whose binder runs backup and restore
// through the app's ICloudBackup.
package com.xiaomi.settingsdk.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xiaomi.settingsdk.backup.data.DataPackage;

public abstract class CloudBackupServiceBase extends Service {
    protected abstract ICloudBackup getBackupImpl();

    @Override
    public IBinder onBind(Intent intent) {
        return new CloudBackupBinder();
    }

    public class CloudBackupBinder extends Binder {
        public DataPackage backupSettings() {
            DataPackage dataPackage = new DataPackage();
            getBackupImpl().onBackupSettings(CloudBackupServiceBase.this, dataPackage);
            return dataPackage;
        }

        public void restoreSettings(DataPackage dataPackage) {
            ICloudBackup backup = getBackupImpl();
            backup.onRestoreSettings(CloudBackupServiceBase.this, dataPackage,
                    backup.getCurrentVersion(CloudBackupServiceBase.this));
        }
    }
}
