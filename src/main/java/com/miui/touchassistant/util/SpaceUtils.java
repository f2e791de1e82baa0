/*
 * Decides whether this process runs in the kid space by comparing its user id with the kid user id
 * stored in secure settings, using -10000 as the value for unknown.
 */
package com.miui.touchassistant.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.miui.touchassistant.AssistantApp;

public class SpaceUtils {


    public static int getKidSpaceId(Context context) {
        try {
            // Calls the hidden Settings.Secure.getIntForUser by reflection, reading kid_user_id
            // for user 0.
            return (int) ReflectUtil.invokeStaticMethod(Settings.Secure.class,
                    "getIntForUser", new Class[]{ContentResolver.class, String.class, int.class, int.class}, context.getContentResolver(),
                    "kid_user_id", -10000, 0);
        } catch (Exception e) {
            Log.e("TouchAssistant:SpaceUtils", "getKidSpaceId: ", e);
            return -10000;
        }
    }

    public static boolean isInKidSpace() {
        int currentProcessUserId = UserHandleCompat.getMyUserId();
        if (currentProcessUserId == 0) {
            Log.i("TouchAssistant:SpaceUtils", "owner space");
            return false;
        }
        // -10000 is what UserHandleCompat returns when the lookup fails.
        if (currentProcessUserId == -10000) {
            Log.i("TouchAssistant:SpaceUtils", "currentProcessUserId is null");
            return false;
        }
        return currentProcessUserId == getKidSpaceId(AssistantApp.getAppContext());
    }
}
