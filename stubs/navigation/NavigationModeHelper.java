// Stand-in for the vendor's navigation mode helper: reads the secure setting navigation_mode.
package navigation;

import android.content.Context;
import android.provider.Settings;

public class NavigationModeHelper {

    public static int getNavigationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
    }

    public static boolean isNavigationModeFour(Context context) {
        return getNavigationMode(context) == 4;
    }
}
