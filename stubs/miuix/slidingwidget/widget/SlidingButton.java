// Stand-in for the vendor UI library's sliding switch: a Switch whose perform listener hears only the
// user's toggles (tap, drag, click action), not setChecked from code.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

public class SlidingButton extends Switch {
    private OnCheckedChangeListener performListener;
    private boolean byUser;

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPerformCheckedChangeListener(OnCheckedChangeListener listener) {
        performListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && byUser && performListener != null) {
            performListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        byUser = true;
        try {
            return super.performClick();
        } finally {
            byUser = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        byUser = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            byUser = false;
        }
    }
}
