/*
 * Turns touch gestures on the floating view into drag, slide and side-slide actions. A long press,
 * either the 500 ms timer or a scroll longer than the slide distance threshold, makes later
 * scrolls call slideMove and makes the release call slideAway. A horizontal first scroll while the
 * view is not added drives moveSlide. Other scrolls start a slide or move the touch. onUp decides,
 * from press time and distance, whether the drag counts as cancelled, then resets all per-gesture
 * state. This depends on onTouch running the detector before onUp, so tapped is already set on
 * release.
 */
package com.miui.touchassistant.floating;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miui.touchassistant.R;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.LogTag;
import com.miui.touchassistant.util.Utils;

public class SlidingBehavior extends ClickingBehavior {

    private float downRawX;
    private float downRawY;
    private float slideThreshold;
    private boolean longPressed;
    private boolean slidingAway;
    private Handler handler;
    private boolean scrollingSide;
    private boolean hasScrolled;
    private long downTime;
    private boolean tapped;

    public SlidingBehavior(Context context) {
        super(context);
        handler = new Handler();
        slideThreshold = context.getResources().getDimension(R.dimen.k);
    }

    private void onSlideMove(MotionEvent event) {
        slideMove(event);
    }

    private void onSlideTouch(MotionEvent event) {
        if (!isViewAdded()) {
            startSlide();
        } else {
            touchMove(event);
        }
    }

    @Override
    public void onUp(MotionEvent event, boolean isCancel) {
        LogTag.logError("SlidingBehavior onUp()");
        if (slidingAway) {
            slideAway(event);
            slidingAway = false;
        } else {
            if (!tapped && isViewAdded()) {
                boolean cancelled = isCancel;
                long duration = SystemClock.elapsedRealtime() - downTime;
                // Releases under 90 ms always count as cancelled. From 90 to 140 ms they count as
                // cancelled only if the release was cancelled or moved less than slideThreshold,
                // so 120 ms with a 3-by-4 move (length 5) is cancelled. From 140 ms on, only
                // isCancel decides.
                if (duration < 90L) {
                    cancelled = true;
                } else if (duration < 140L) {
                    float dx = downRawX - event.getRawX();
                    float dy = downRawY - event.getRawY();
                    double length = Math.sqrt(dx * dx + dy * dy);
                    // The non-short-circuit | gives the same result as || here.
                    cancelled = isCancel | (length < slideThreshold);
                }
                setDragging(cancelled);
            } else if (scrollingSide) {
                setSlideAwayEnabled(isCancel);
            }
        }
        // The pending long press is removed so it cannot fire after the finger lifts and start a
        // slide.
        handler.removeCallbacks(longPressRunnable);
        tapped = false;
        longPressed = false;
        scrollingSide = false;
        hasScrolled = false;
        downRawX = 0;
        downRawY = 0;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (!forceResume) {
            // A 500 ms long-press timer is armed except in forceResume mode, where scrolls go
            // straight to onSlideTouch.
            handler.postDelayed(longPressRunnable, 500);
        }
        downRawX = e.getRawX();
        downRawY = e.getRawY();
        // downTime refreshes only when the view is not added, so the duration in onUp may count
        // from an earlier down.
        if (!isViewAdded()) {
            downTime = SystemClock.elapsedRealtime();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (forceResume) {
            onSlideTouch(e2);
            return true;
        }
        if (longPressed && !slidingAway) {
            slidingAway = true;
        }
        if (slidingAway) {
            onSlideMove(e2);
        } else {
            handler.removeCallbacks(longPressRunnable);
            // Moving farther than the slide distance threshold runs the long-press action
            // immediately, so the next scroll enters the slide-away path.
            if (Utils.getDistance(e1, e2) > AssistantSettings.getSlideDistanceThreshold()) {
                longPressRunnable.run();
            } else {
                // Side scrolling can begin only on a horizontal move while the view is not added,
                // and once set it lasts until onUp.
                if (!isViewAdded() && !hasScrolled && !scrollingSide && isHorizontalMove(e1, e2)) {
                    scrollingSide = true;
                }
                if (scrollingSide) {
                    // The offset passed is measured from the down point, not from the previous
                    // event.
                    moveSlide((int) (e2.getRawX() - e1.getRawX()));
                } else {
                    onSlideTouch(e2);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        super.onSingleTapUp(e);
        tapped = true;
        return true;
    }

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a visible view starts a slide. longPressed makes the next onScroll switch to
            // sliding away, and a view that is already added is also marked as dragging.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                longPressed = true;
                scrollingSide = false;
                hasScrolled = false;
                prepareSlide();
                if (isViewAdded()) {
                    setDragging(true);
                }
            }
        }
    };
}
