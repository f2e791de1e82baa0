/*
 * Turns scroll gestures on the floating view into one of two modes. The mode is chosen once per
 * gesture, as soon as the finger leaves the touch slop. It is either a sideways slide toward the
 * screen edge the view sits on, or a free drag. On release, a drag ends by sliding away, while a
 * slide passes the cancel flag to setSlideAwayEnabled. Both flags are then cleared for the next
 * gesture.
 */
package com.miui.touchassistant.floating;

import android.content.Context;
import android.view.MotionEvent;

import com.miui.touchassistant.util.LogTag;

public class ClickingBehavior extends FloatMotionBehavior {

    private boolean dragging;
    private boolean sliding;

    public ClickingBehavior(Context context) {
        super(context);
    }

    @Override
    public void onUp(MotionEvent motionEvent, boolean isCancel) {
        LogTag.logError("ClickingBehavior onUp, d: "+dragging+", sa: "+sliding);
        if (dragging) {
            slideAway(motionEvent);
        } else if (sliding) {
            setSlideAwayEnabled(isCancel);
        }
        dragging = false;
        sliding = false;
    }

    /**
     * Example: on the left side, a move from x=100 to x=60 with y changing by 30 counts, since 30
     * <= 40. A move to the right, or one where y changes by 50, does not count.
     */
    protected boolean isHorizontalMove(MotionEvent e1, MotionEvent e2) {
        if (e1.getRawX() == e2.getRawX()) return false;
        if (isInLeftSide()) {
            if (e2.getRawX() >= e1.getRawX()) return false;
        } else {
            if (e2.getRawX() <= e1.getRawX()) return false;
        }
        return Math.abs(e2.getRawY() - e1.getRawY()) <= Math.abs(e2.getRawX() - e1.getRawX());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isViewAdded()) {
            return false;
        }
        // The mode is picked only once, so a gesture that starts as a drag stays a drag even if it
        // later turns horizontal.
        if (!dragging && !this.sliding) {
            int dx = (int) (e1.getRawX() - e2.getRawX());
            int dy = (int) (e1.getRawY() - e2.getRawY());
            // Example: with a slop square of 64, a move of dx=5, dy=5 gives 50. The event is
            // consumed without picking a mode.
            if (dx * dx + dy * dy <= (touchSlopSquare)) {
                return true;
            }
            if (isHorizontalMove(e1, e2)) {
                this.sliding = true;
            } else {
                // Set-up runs only for drags; the sliding path skips it.
                prepareSlide();
                this.dragging = true;
            }
        }
        if (dragging) {
            slideMove(e2);
        } else if (this.sliding) {
            // Sliding gets the signed horizontal distance from the start of the gesture, not the
            // step since the last event.
            moveSlide((int) (e2.getRawX() - e1.getRawX()));
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Calls endSlide on every tap, whatever the current mode.
        endSlide();
        return true;
    }
}
