// Stand-in for the vendor's miui.os.Build: android.os.Build plus the device flags read from build properties.
package miui.os;

import miuix.core.util.SystemProperties;

public class Build extends android.os.Build {
    public static final boolean IS_TABLET =
            SystemProperties.get("ro.build.characteristics").contains("tablet");
    public static final boolean IS_INTERNATIONAL_BUILD =
            SystemProperties.get("ro.product.mod_device").endsWith("_global");
}
