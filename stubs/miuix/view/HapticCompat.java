// Stand-in for the vendor UI library's haptics helper: plays the platform's haptic feedback.
package miuix.view;

import android.view.View;

public class HapticCompat {

    /** Whether the given haptic feature version is available; the platform haptics always are. */
    public static boolean isSupported(String version) {
        return true;
    }

    public static boolean performHapticFeedback(View view, int feedbackConstant) {
        return view.performHapticFeedback(feedbackConstant);
    }
}
