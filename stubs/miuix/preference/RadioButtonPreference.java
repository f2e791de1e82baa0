// Stand-in for the vendor UI library's radio preference: a check box preference that a click only
// checks, unchecking the other radio preferences of its group.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        PreferenceGroup group = getParent();
        for (int i = 0; group != null && i < group.getPreferenceCount(); i++) {
            Preference other = group.getPreference(i);
            if (other != this && other instanceof RadioButtonPreference) {
                ((RadioButtonPreference) other).setChecked(false);
            }
        }
        setChecked(true);
    }
}
