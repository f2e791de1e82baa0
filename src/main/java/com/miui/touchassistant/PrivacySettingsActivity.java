/*
 * Shows the privacy settings screen: sets the action bar title, disables force-dark, and adds one
 * PrivacySettingsFragment to the content area unless a restored one is found by its tag.
 */
package com.miui.touchassistant;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.touchassistant.fragment.PrivacySettingsFragment;
import com.miui.touchassistant.util.Utils;

public class PrivacySettingsActivity extends BaseActivity {
    /**
     * Holds whichever instance is in use, either the one restored by the FragmentManager or the
     * one created here.
     */
    private PrivacySettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMiuiActionBar().setTitle(R.string.privacyTitle);
        Utils.setForceDarkAllowed(getWindow().getDecorView(), false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (PrivacySettingsFragment) fragmentManager.findFragmentByTag(PrivacySettingsFragment.class.getSimpleName());
        // Null only when nothing was restored under the tag, as on a first launch, so a new
        // fragment is created and committed.
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragment = PrivacySettingsFragment.newInstance();
            ft.add(android.R.id.content, fragment, PrivacySettingsFragment.class.getSimpleName());
            ft.commit();
        }
    }
}
