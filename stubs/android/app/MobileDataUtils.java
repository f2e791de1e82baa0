// Stand-in for the vendor's android.app.MobileDataUtils: mobile data through the platform
// TelephonyManager, with the global mobile_data setting as the value others observe.
package android.app;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MobileDataUtils {
    private static final MobileDataUtils sInstance = new MobileDataUtils();

    public static MobileDataUtils getInstance() {
        return sInstance;
    }

    private static TelephonyManager telephony(Context context) {
        return context.getSystemService(TelephonyManager.class);
    }

    public boolean isMobileEnable(Context context) {
        return telephony(context).isDataEnabled();
    }

    public void enableMobileData(Context context, boolean enable) {
        telephony(context).setDataEnabled(enable);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.MOBILE_DATA, enable ? 1 : 0);
    }

    public String getSubscriberId(Context context) {
        return telephony(context).getSubscriberId();
    }

    public void registerContentObserver(Context context, ContentObserver observer) {
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.MOBILE_DATA), false, observer);
    }

    /** Applies a change of the setting, made anywhere, to the data connection. */
    public void onMobileDataChange(Context context) {
        telephony(context).setDataEnabled(Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.MOBILE_DATA, 0) == 1);
    }
}
