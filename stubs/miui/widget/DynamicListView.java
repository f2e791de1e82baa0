// Stand-in for the vendor's reorderable list: after startDragging(position) the dragged item follows
// the finger row by row, each swap with a neighbour is reported through onOrderChanged(from, to), and
// onDragStart / onDragEnd come around the drag.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class DynamicListView extends ListView {
    public interface RearrangeListener {
        void onDragStart();

        void onDragEnd();

        void onOrderChanged(int fromPosition, int toPosition);
    }

    private RearrangeListener rearrangeListener;
    private int draggingPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRearrangeListener(RearrangeListener listener) {
        rearrangeListener = listener;
    }

    public void startDragging(int position) {
        draggingPosition = position;
        if (rearrangeListener != null) {
            rearrangeListener.onDragStart();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return draggingPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggingPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition(getWidth() / 2, (int) ev.getY());
                if (target != INVALID_POSITION && target != draggingPosition) {
                    while (draggingPosition != target) {
                        int next = draggingPosition + (target > draggingPosition ? 1 : -1);
                        if (rearrangeListener != null) {
                            rearrangeListener.onOrderChanged(draggingPosition, next);
                        }
                        draggingPosition = next;
                    }
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingPosition = INVALID_POSITION;
                if (rearrangeListener != null) {
                    rearrangeListener.onDragEnd();
                }
                break;
        }
        return true;
    }
}
