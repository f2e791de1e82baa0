// Stand-in for the vendor UI library's drop-down preference: androidx's DropDownPreference.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class DropDownPreference extends androidx.preference.DropDownPreference {

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
