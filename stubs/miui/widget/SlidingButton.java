// Stand-in for the vendor's older sliding switch: the same switch as the miuix one, whose perform
// listener hears only the user's toggles.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingButton extends miuix.slidingwidget.widget.SlidingButton {
    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
