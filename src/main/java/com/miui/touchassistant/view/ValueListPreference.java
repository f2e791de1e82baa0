/*
 * A ListPreference that uses a layout with a value text on the right, showing the label of the
 * currently selected choice and hiding that text when there is none.
 */
package com.miui.touchassistant.view;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import miui.R;

public class ValueListPreference extends ListPreference {
    public ValueListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_value);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView valueView = (TextView) view.findViewById(R.id.value_right);

        // getEntry gives the label of the current value. A null or empty label hides the view
        // instead of leaving a blank text.
        CharSequence value = getEntry();
        if (TextUtils.isEmpty(value)) {
            valueView.setVisibility(View.GONE);
        } else {
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
        }
    }
}
