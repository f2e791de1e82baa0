/*
 * Handles touches on a floating view. onTouch first passes each event to a gesture detector with
 * long press turned off, then handles DOWN, UP and CANCEL itself: it updates the touching flag on
 * the TouchViewCallback, tells the AutoHideHandler, and hands UP and CANCEL to the subclass's
 * onUp. init must run before any event arrives, because onTouch uses the detector, callback and
 * handler that init sets. The final helpers only forward to the callback, and subclasses supply
 * onUp and override the gesture hooks they need. While lock task mode is active, every event is
 * consumed without being processed.
 */
package com.miui.touchassistant.floating;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.miui.touchassistant.R;
import com.miui.touchassistant.util.LockTaskUtils;
import com.miui.touchassistant.util.LogTag;

import com.miui.touchassistant.util.HandyModeUtils;

/**
 * 处理floatView的触摸时间
 */
public abstract class FloatMotionBehavior implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private Context context;
    protected View view;
    protected boolean forceResume;
    private GestureDetectorCompat gestureDetector;
    private TouchViewCallback touchViewCallback;
    /**
     * Scaled touch slop in pixels for this device; touchSlopSquare is its square, so a slop of 24
     * gives 576 and a squared distance can be compared without a square root.
     */
    protected int touchSlop;
    protected int touchSlopSquare;
    private AutoHideHandler autoHideHandler;

    public FloatMotionBehavior(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;
    }

    /**
     * 是否应该处理Touch事件
     */
    private boolean canHandleTouchEvent(MotionEvent event) {
        boolean inLockTaskMode = LockTaskUtils.getInstance().isInLockTaskMode();
        LogTag.logVerbose(" canHandleTouchEvent  inLockTaskMode = " + inLockTaskMode);
        // The toast is shown only on UP, so each blocked gesture shows one toast rather than one
        // per move event.
        if(inLockTaskMode && event.getAction() == MotionEvent.ACTION_UP){
            String toastText;
            if (HandyModeUtils.isOneHandedModeActivated(context)) {
                toastText = context.getResources().getString(R.string.F);
            } else {
                toastText = context.getResources().getString(R.string.G);
            }
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        }
        // Returns true exactly when lock task mode is active, and onTouch then consumes the event
        // untouched.
        return inLockTaskMode;
    }

    public void init(View view, TouchViewCallback callback, boolean forceResume, AutoHideHandler autoHideHandler) {
        this.view = view;
        this.touchViewCallback = callback;
        // The listener is installed before the detector is created, so a touch arriving between
        // the two lines would reach a null detector.
        view.setOnTouchListener(this);
        gestureDetector = new GestureDetectorCompat(view.getContext(), this);
        // Long press is turned off here; SlidingBehavior detects long press with its own delayed
        // runnable instead.
        gestureDetector.setIsLongpressEnabled(false);
        this.forceResume = forceResume;
        this.autoHideHandler = autoHideHandler;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if(canHandleTouchEvent(event)){
            return true;
        }
        // The detector runs before the DOWN/UP handling below. On UP, onSingleTapUp has already
        // set subclass state (such as tapped) before onUp reads it.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogTag.logVerbose("onTouchDown");
            touchViewCallback.setTouching(true);
            touchViewCallback.onDown(event);
            autoHideHandler.onTouchDown();
            // With forceResume set at init, every DOWN also asks the callback to bring back a
            // slid-away view.
            if (forceResume) {
                LogTag.logVerbose("FloatMotionBehavior onTouch, forceResumeSlideAway()");
                touchViewCallback.forceResumeSlideAway();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            autoHideHandler.onTouchUp();
            touchViewCallback.setTouching(false);
            // A normal release reaches onUp with isCancel false; CANCEL below passes true.
            onUp(event, false);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchViewCallback.setTouching(false);
            autoHideHandler.onTouchUp();
            // On cancel the callback must be an AssistantWindowHelper. onUp runs only while its
            // window is attached.
            if (((AssistantWindowHelper) this.touchViewCallback).isWindowAttached()) {
                onUp(event, true);
            } else {
                LogTag.logError("When FloatMotionBehavior onTouch MotionEvent.ACTION_CANCEL view is not added");
            }
        }
        // Every event is reported as consumed, so the view keeps receiving the rest of the gesture
        // even when the detector ignores it.
        return true;
    }

    public final void setDragging(boolean cancelled) {
        touchViewCallback.setDragging(cancelled);
    }

    protected boolean isInLeftSide() {
        LogTag.logVerbose("FloatMotionBehavior inLeftSide is " + touchViewCallback.isInLeftSide());
        return touchViewCallback.isInLeftSide();
    }

    public abstract void onUp(MotionEvent event, boolean isCancel);

    public final boolean isViewAdded() {
        return touchViewCallback.isViewAdded();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The default ignores DOWN; SlidingBehavior overrides it to record the start point and arm
        // its long-press timer.
        return false;
    }

    public final void slideAway(MotionEvent event) {
        touchViewCallback.slideAway(event);
    }

    public final void slideMove(MotionEvent event) {
        touchViewCallback.slideMove(event);
    }

    public final void prepareSlide() {
        touchViewCallback.prepareSlide();
    }

    public final void touchMove(MotionEvent event) {
        touchViewCallback.touchMove(event);
    }

    public final void setSlideAwayEnabled(boolean cancelled) {
        touchViewCallback.setSlideAwayEnabled(cancelled);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public final void moveSlide(int x) {
        touchViewCallback.moveSlide(x);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public final void startSlide() {
        touchViewCallback.startSlide();
    }

    public final void endSlide() {
        touchViewCallback.endSlide();
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
