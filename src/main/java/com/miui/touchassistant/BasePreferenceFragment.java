/*
 * Base preference screen that pads its list with the top and bottom list dimensions plus the
 * activity's bottom inset. It recomputes this on every resume and configuration change once a
 * RecyclerView has been supplied.
 */
package com.miui.touchassistant;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.util.Utils;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected void updatePadding() {
        // Does nothing until setRecyclerView has been called, or while the fragment is not
        // attached to an activity.
        if (recyclerView == null || getActivity() == null) {
            return;
        }
        Resources resources = getResources();
        recyclerView.setPadding(0, resources.getDimensionPixelSize(R.dimen.listTopPadding),
                0, resources.getDimensionPixelSize(R.dimen.listBottomPadding) + Utils.getBottomInset(getActivity()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePadding();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePadding();
    }
}
