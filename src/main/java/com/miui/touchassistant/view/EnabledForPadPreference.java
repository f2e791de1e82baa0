/*
 * Shows a list preference row that, when its chosen value is "2" and system auto-rotation
 * disabling is turned off, marks the value as not working and shows a hint in the summary; every
 * other bind clears and hides the summary.
 */
package com.miui.touchassistant.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.touchassistant.R;

import miui.R$id;

public class EnabledForPadPreference extends ValueListPreference {
    public EnabledForPadPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.summary);
        // The setting defaults to 1 when absent, so the hint appears only once 0 has been stored.
        if ("2".equals(getValue()) && Settings.System.getInt(getContext().getContentResolver(), "enable_auto_disable_screen_rotation", 1) == 0) {
            ((TextView) view.findViewById(R$id.value_right)).setText(getContext().getResources().getString(R.string.not_working, getEntry()));
            textView.setText(R.string.enabled_for_pad_hint);
            textView.setVisibility(View.VISIBLE);
            // Returning here keeps the hint from being cleared by the code below.
            return;
        }
        // Clear and hide on any other bind, so earlier hint text does not linger.
        textView.setText("");
        textView.setVisibility(View.GONE);
    }
}
