// Stand-in for the vendor backup framework's manager: keeps whether the host should kill the app
// once a restore ends.
package miui.app.backup;

import android.content.Context;

public class BackupManager {
    private static BackupManager instance;
    private boolean isNeedBeKilled;

    public static synchronized BackupManager getBackupManager(Context context) {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;
    }

    public void setIsNeedBeKilled(boolean isNeedBeKilled) {
        this.isNeedBeKilled = isNeedBeKilled;
    }
}
