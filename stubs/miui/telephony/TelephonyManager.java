// Stand-in for the vendor's miui.telephony.TelephonyManager: SIM presence from the platform
// TelephonyManager of the running application.
package miui.telephony;

import android.app.ActivityThread;

public class TelephonyManager {
    private static final TelephonyManager sDefault = new TelephonyManager();

    public static TelephonyManager getDefault() {
        return sDefault;
    }

    public boolean hasIccCard() {
        return ActivityThread.currentApplication().getSystemService(android.telephony.TelephonyManager.class)
                .getSimState() != android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    }
}
