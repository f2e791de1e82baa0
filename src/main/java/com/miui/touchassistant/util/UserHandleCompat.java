/*
 * Reads this process's user id by calling the hidden UserHandle.myUserId through reflection,
 * returning -10000 when any step fails.
 */
package com.miui.touchassistant.util;

import android.util.Log;

import java.lang.reflect.Method;

public class UserHandleCompat {
    public static int getMyUserId() {

        try {
            Class clazz = Class.forName("android.os.UserHandle");
            Method method = clazz.getMethod("myUserId", new Class[0]);
            // The method is static, so the receiver passed to invoke is ignored.
            return (int) method.invoke(clazz, new Object[0]);
        } catch (Exception e) {
            Log.e("TouchAssistant:UserHandleCompat", "myUserId...", e);
            return -10000;
        }
    }
}
