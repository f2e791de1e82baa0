/*
 * Hosts one EntryPickerFragment, passing it the integer "index" extra from the launch intent, with
 * force-dark disabled.
 */
package com.miui.touchassistant;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.touchassistant.fragment.EntryPickerFragment;
import com.miui.touchassistant.util.Utils;

public class EntryPickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setForceDarkAllowed(getWindow().getDecorView(), false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A restored fragment is found by its tag and reused instead of being added twice.
        if (fragmentManager.findFragmentByTag(EntryPickerFragment.class.getSimpleName()) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // A missing index extra defaults to 0.
            EntryPickerFragment fragment = EntryPickerFragment.newInstance(getIntent().getIntExtra("index", 0));
            ft.add(android.R.id.content, fragment, EntryPickerFragment.class.getSimpleName());
            ft.commit();
        }
    }
}
