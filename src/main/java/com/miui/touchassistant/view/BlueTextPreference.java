/*
 * A preference whose row is inflated from the blue_text_preference layout, set in the constructor,
 * while binding adds nothing beyond the base class, so it otherwise behaves as a plain Preference.
 */
package com.miui.touchassistant.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.touchassistant.R;

public class BlueTextPreference extends Preference {

    public BlueTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.blue_text_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

}
