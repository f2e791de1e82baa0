/*
 * Forwards a ContentProvider's call requests to an AIActionDelegate built from the provider's
 * context, returning the delegate's Bundle unchanged.
 */
package com.miui.touchassistant.util;

import android.content.ContentProvider;
import android.content.Context;
import android.os.Bundle;

public class ProviderHelper {
    private final AIActionDelegate delegate;

    public ProviderHelper(ContentProvider provider) {
        Context context = provider.getContext();
        delegate = new AIActionDelegate(context);
    }

    public Bundle call(String method, String arg, Bundle extras) {
        return delegate.processAction(method, arg, extras);
    }
}
