/*
 * Thin entry point that builds one ActionProcessor from the given Context and forwards every
 * action request to it unchanged.
 */
package com.miui.touchassistant.util;

import android.content.Context;
import android.os.Bundle;

public class AIActionDelegate {
    private final ActionProcessor actionProcessor;

    public AIActionDelegate(Context context) {
        this.actionProcessor = new ActionProcessor(context);
    }

    public Bundle processAction(String method, String action, Bundle extras) {
        return actionProcessor.processActionRequest(method, action, extras);
    }
}
