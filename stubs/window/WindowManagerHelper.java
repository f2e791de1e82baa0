// Stand-in for the vendor's window manager helper: the context's WindowManager service.
package window;

import android.content.Context;
import android.view.WindowManager;

public class WindowManagerHelper {
    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
