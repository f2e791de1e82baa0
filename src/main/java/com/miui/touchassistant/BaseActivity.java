package com.miui.touchassistant;

import android.os.Bundle;

import com.miui.touchassistant.util.Utils;

import miuix.appcompat.app.b_2;
import miuix.appcompat.app.z_2;

/**
 * Base activity that changes the action bar on tablets when the launching intent carries the MIUI
 * flag.
 */
public class BaseActivity extends z_2 {
    private boolean shouldHideActionBar() {
        return Utils.isTablet(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar() && Utils.isMiuiFlagSet(this.getIntent())) {
            b_2 actionBar = this.k0();
            // Errors from the action-bar calls are ignored so the activity still opens.
            try {
                actionBar.y(0);
                actionBar.z(false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onAfterResume();
    }

    /**
     * Hook for subclasses, called after every onResume.
     */
    protected void onAfterResume() {
    }
}
