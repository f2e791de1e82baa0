/*
 * Slides the floating view away three seconds after a touch ends, and cancels that timer when a
 * new touch starts. When the delayed message arrives, the handler calls the callback's
 * slide-dismiss.
 */
package com.miui.touchassistant.floating;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.miui.touchassistant.settings.AssistantSettings;

public class AutoHideHandler extends Handler {

    /**
     * This is static, so disabling through one instance stops scheduling on every instance until
     * it is enabled again.
     */
    private static boolean enabled = true;

    private Context context;
    private TouchViewCallback callback;
    private boolean pinned;

    public AutoHideHandler(Context context, TouchViewCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void cancelAutoHide() {
        removeMessages(1000);
    }

    public void scheduleAutoHide() {
        // A pinned view auto-hides even when the setting is off. Earlier pending messages are not
        // removed here, so each call queues another.
        if (enabled && (pinned
                || AssistantSettings.isAutoHideEnabled(context))) {
            // Message code 1000 is the auto-hide message; cancelAutoHide and handleMessage match
            // on the same code.
            sendMessageDelayed(obtainMessage(1000), 1000 * 3);
        }
    }

    public void onTouchDown() {
        cancelAutoHide();
    }

    public void onTouchUp() {
        scheduleAutoHide();
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setEnabled(boolean enabled) {
        AutoHideHandler.enabled = enabled;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1000:
                callback.onSlideDismiss();
                break;
        }
    }
}
