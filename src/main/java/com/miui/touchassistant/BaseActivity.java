/*
 * Base activity that hides the action bar's display options and up arrow on tablets launched with
 * the MIUI flag set in the intent. It also gives subclasses an onAfterResume hook that runs after
 * each resume.
 */
package com.miui.touchassistant;

import android.os.Bundle;

import com.miui.touchassistant.util.Utils;

import miuix.appcompat.app.MiuiActionBar;
import miuix.appcompat.app.MiuiActivity;

public class BaseActivity extends MiuiActivity {
    private boolean shouldHideActionBar() {
        return Utils.isTablet(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar() && Utils.isMiuiFlagSet(this.getIntent())) {
            MiuiActionBar actionBar = this.getMiuiActionBar();
            // Exceptions from the action bar calls are swallowed so the screen still opens.
            try {
                actionBar.setDisplayOptions(0);
                actionBar.setDisplayHomeAsUpEnabled(false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onAfterResume();
    }

    protected void onAfterResume() {
    }
}
