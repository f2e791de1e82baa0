// Stand-in for the vendor's theme manager helper: stock Android has no theme store that can be disabled.
package miui.theme;

import android.content.Context;

public class ThemeManagerHelper {
    public static boolean needDisableTheme(Context context) {
        return false;
    }
}
