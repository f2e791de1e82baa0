// Stand-in for the vendor UI library's display density setup: leaves the density as it is.
package miuix.autodensity;

import android.app.Application;

public class AutoDensityConfig {
    public static void init(Application application) {
    }
}
