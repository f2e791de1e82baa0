/*
 * Hosts a single EdgeSettingsFragment in the content area, with force-dark disabled for the
 * window.
 */
package com.miui.touchassistant;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.touchassistant.fragment.EdgeSettingsFragment;
import com.miui.touchassistant.util.Utils;

public class EdgeSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setForceDarkAllowed(getWindow().getDecorView(), false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored after recreation keeps its tag, so this lookup stops a second copy
        // from being added on top of it.
        if (fragmentManager.findFragmentByTag(EdgeSettingsFragment.class.getSimpleName()) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            EdgeSettingsFragment fragment = EdgeSettingsFragment.newInstance();
            ft.add(android.R.id.content, fragment, EdgeSettingsFragment.class.getSimpleName());
            ft.commit();
        }
    }
}
