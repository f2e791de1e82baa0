/*
 * A cloud backup service that gives the settings SDK a new TACloudBackupImpl on each getBackupImpl
 * call.
 */
package com.miui.touchassistant.cloudbackup;

import com.xiaomi.settingsdk.backup.CloudBackupServiceBase;
import com.xiaomi.settingsdk.backup.ICloudBackup;

public class TACloudBackupService extends CloudBackupServiceBase {
   protected ICloudBackup getBackupImpl() {
      return new TACloudBackupImpl();
   }
}
