// Stand-in for the vendor's window helper: multi-window state and bottom inset from the Android window API.
package window;

import android.app.Activity;
import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

public class HandyModeHelper {

    public static boolean isMultiWindowActive(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    /** The navigation bar's height at the bottom of the current window, in px. */
    public static int getBottomInsetHeight(Context context) {
        return context.getSystemService(WindowManager.class).getCurrentWindowMetrics()
                .getWindowInsets().getInsets(WindowInsets.Type.navigationBars()).bottom;
    }
}
