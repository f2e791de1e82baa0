/*
 * Base layout for a panel of children placed around points that a subclass computes, with focus
 * tracked from touch positions. onLayout centres each child on getChildPosition. While a finger
 * moves, handleTouchEvent maps each event to the nearest child through findChildIndex. It tells
 * the listener only when the focused child changes: first an unfocus for the old child, then a
 * focus for the new one. The focused index is the only touch state, and it is cleared on detach.
 */
package com.miui.touchassistant.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays each child out centred on the point the subclass gives it, and tracks which child the
 * finger is on while it slides over the layout.
 */
public abstract class SlidingFocusLayout extends ViewGroup {

    private OnChildStateChangedListener listener;
    /**
     * Index of the child reported as focused last, or -1 for none.
     */
    private int focusedIndex = -1;

    public SlidingFocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract Point getChildPosition(int position);

    protected abstract Point getStartPoint();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the layout's own specs, and the layout takes the size its
        // parent allows.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point p = getChildPosition(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Centres the child on the point with integer halves; for example, a 40x40 child at
            // (100, 200) gets the bounds (80, 180, 120, 220).
            child.layout(p.x - w / 2, p.y - h / 2, p.x + w / 2, p.y + h / 2);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears focus, so after re-attaching the first touch on a child reports a fresh focus and
        // no unfocus of a stale index.
        focusedIndex = -1;
    }

    public void setOnChildStateChangedListener(OnChildStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The child nearest the finger, within a child's width of its centre; -1 while the finger is
     * still on the start point or near no child.
     */
    public int findChildIndex(MotionEvent event) {
        int[] location = new int[2];
        // Raw event coordinates are screen-based, and child bounds are relative to this layout, so
        // the finger point is shifted by the layout's screen position.
        getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        int index = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            double d = Math.hypot(x - (child.getLeft() + child.getRight()) / 2f,
                    y - (child.getTop() + child.getBottom()) / 2f);
            // Example: 100-px-wide children centred at (200, 100) and (300, 100), finger at (230,
            // 100): the distances are 30 and 70, both under 100, so child 0 wins.
            if (d < child.getWidth() && d < best) {
                best = d;
                index = i;
            }
        }
        Point start = getStartPoint();
        // If the start point is (250, 100), the finger at (230, 100) is 20 px from it, which is
        // less than 50 (half of child 0's width), so no child is focused yet.
        if (index >= 0 && Math.hypot(x - start.x, y - start.y) < getChildAt(index).getWidth() / 2f) {
            return -1;
        }
        return index;
    }

    public void handleTouchEvent(MotionEvent event) {
        int index = findChildIndex(event);
        if (index == focusedIndex) {
            return;
        }
        // The bounds check skips the unfocus callback when children have been removed since the
        // index was stored.
        if (focusedIndex >= 0 && focusedIndex < getChildCount() && listener != null) {
            listener.onChildUnfocused(getChildAt(focusedIndex), focusedIndex);
        }
        focusedIndex = index;
        // focusedIndex has already been updated, so a missing listener still leaves the tracked
        // focus correct.
        if (index >= 0 && listener != null) {
            listener.onChildFocused(getChildAt(index), index);
        }
    }

    public interface OnChildStateChangedListener {
        void onChildFocused(View child, int position);

        void onChildUnfocused(View child, int position);
    }
}
