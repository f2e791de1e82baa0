/*
 * Operations that FloatMotionBehavior and its subclasses call on the floating window's host to
 * move, slide and drag the view, and to ask whether it is added and which side it sits on.
 */
package com.miui.touchassistant.floating;

import android.view.MotionEvent;

public interface TouchViewCallback {


    void prepareSlide();

    void slideAway(MotionEvent event);

    void touchMove(MotionEvent event);

    void forceResumeSlideAway();

    void endSlide();

    void resetState();

    void setTouching(boolean isTouched);

    void onDown(MotionEvent event);

    void slideMove(MotionEvent event);

    void startSlide();

    void moveSlide(int x);

    void setSlideAwayEnabled(boolean cancelled);

    void setDragging(boolean cancelled);

    boolean isInLeftSide();

    boolean isViewAdded();

    void onSlideDismiss();
}
