// Stand-in for the vendor UI library's haptic feedback constants, mapped to the platform's.
package miuix.view;

import android.view.HapticFeedbackConstants;

public class h_2 {
    /** The tick of a row passing another while dragging. */
    public static final int w = HapticFeedbackConstants.CLOCK_TICK;
}
