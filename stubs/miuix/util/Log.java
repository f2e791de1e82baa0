// Stand-in for the vendor UI library's logger (miuix.util.Log): writes through android.util.Log.
package miuix.util;

import android.content.Context;

public class Log {
    private static final Log INSTANCE = new Log();

    /** The logger for an app; this stand-in keeps no per-app state, so the context is unused. */
    public static Log getLogger(Context context) {
        return INSTANCE;
    }

    public void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public void w(String tag, String message, Throwable throwable) {
        android.util.Log.w(tag, message, throwable);
    }

    public void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
