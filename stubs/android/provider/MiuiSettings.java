// Stand-in for the vendor's android.provider.MiuiSettings: only the silent mode members the app calls.
package android.provider;

import android.app.NotificationManager;
import android.content.Context;

public class MiuiSettings {

    public static class SilenceMode {
        public static final int NORMAL = Settings.Global.ZEN_MODE_OFF;
        public static final int ZEN_MODE_MIUI_SILENT = Settings.Global.ZEN_MODE_NO_INTERRUPTIONS;

        public static int getZenMode(Context context) {
            return NotificationManager.from(context).getZenMode();
        }
    }
}
