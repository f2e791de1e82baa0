// Stand-in for the vendor's cross-user helper: the current user from android.app.ActivityManager.
package miui.securityspace;

import android.app.ActivityManager;

public class CrossUserUtils {
    public static int getCurrentUserId() {
        return ActivityManager.getCurrentUser();
    }
}
