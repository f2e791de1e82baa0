/*
 * Admits a binder caller only if the first package of its uid is com.xiaomi.aicr and it holds the
 * READ_AIACTION permission. Both checks read the identity of the incoming IPC, so they are
 * meaningful only while handling one.
 */
package com.miui.touchassistant.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

public class PermissionUtils {
    public static boolean isCallerAllowed(Context context) {
        String callerPackageName = getCallingPackageName(context);
        if (!isAiCrPackage(callerPackageName)) {
            return false;
        }
        return hasReadPermission(context);
    }

    public static String getCallingPackageName(Context context) {
        int callingUid = getCallingUid();
        PackageManager pm = getPackageManagerFor(context);
        // Several packages can share a uid; only the first is checked, and null comes back when
        // the uid has none.
        String[] packages = pm.getPackagesForUid(callingUid);

        if (packages != null && packages.length > 0) {
            return packages[0];
        }
        return null;
    }

    public static int getCallingUid() {
        return Binder.getCallingUid();
    }

    public static PackageManager getPackageManagerFor(Context context) {
        return context.getPackageManager();
    }

    public static boolean isAiCrPackage(String packageName) {
        return "com.xiaomi.aicr".equals(packageName);
    }

    public static boolean hasReadPermission(Context context) {
        return context.checkCallingPermission("hyperos.permission.READ_AIACTION")
                == PackageManager.PERMISSION_GRANTED;
    }

}
