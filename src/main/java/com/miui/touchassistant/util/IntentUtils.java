/*
 * Builds explicit intents for this app's own components and starts them.
 */
package com.miui.touchassistant.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static Intent createComponentIntent(String name) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.touchassistant", name));
        // NEW_TASK with CLEAR_TASK clears any existing task before launch and lets a non-Activity
        // context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
