/*
 * Floating touch view whose touch handling is installed by a behavior object: a motion-behavior
 * setting of "0" selects SlidingBehavior, any other value ClickingBehavior. The choice is made at
 * construction and again whenever the setting's provider URI changes, which is observed only while
 * the view is attached. An inner animator listener keeps the animating flag that isAnimating
 * reports.
 */
package com.miui.touchassistant.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.miui.touchassistant.R;
import com.miui.touchassistant.floating.AutoHideHandler;
import com.miui.touchassistant.floating.ClickingBehavior;
import com.miui.touchassistant.floating.SlidingBehavior;
import com.miui.touchassistant.floating.TouchViewCallback;
import com.miui.touchassistant.settings.AssistantProvider;
import com.miui.touchassistant.settings.AssistantSettings;

public class FloatTouchView extends ImageView {

    private static final Uri motionBehaviorUri = Uri.withAppendedPath(AssistantProvider.CONTENT_URI,
            "key_motion_behavior");
    private final TouchViewCallback callback;
    private final AutoHideHandler autoHideHandler;
    /**
     * The Handler binds to the looper of the thread constructing the view, so onChange, and with
     * it the behavior swap, runs there.
     */
    private ContentObserver settingObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateBehavior();
        }
    };
    private boolean animating;

    public FloatTouchView(Context context, TouchViewCallback callback, AutoHideHandler handler) {
        super(context);
        setContentDescription(getResources().getString(R.string.float_touch_description));
        this.callback = callback;
        this.autoHideHandler = handler;
        updateBehavior();
    }

    public void hideView() {
        callback.setDragging(true);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Each call creates and initialises a new behavior for this view with false as the third
     * argument, where SideKickView passes true.
     */
    public void updateBehavior() {
        if (TextUtils.equals(AssistantSettings.getMotionBehavior(getContext()), "0")) {
            new SlidingBehavior(getContext()).init(this, callback, false, autoHideHandler);
        } else {
            new ClickingBehavior(getContext()).init(this, callback, false, autoHideHandler);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here and unregistration on detach are paired so the observer does not
        // outlive the window attachment.
        getContext().getContentResolver().registerContentObserver(
                motionBehaviorUri, false, settingObserver);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(settingObserver);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Tracks translation animations: animating is true from start until end or cancel; on end the
     * listener is removed from this view's animator so later animations don't report through it.
     */
    public class TranslationXAnimListener extends AnimatorListenerAdapter {
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }

        public void onAnimationEnd(Animator animation) {
            animating = false;
            animate().setListener(null);
        }

        public void onAnimationStart(Animator animation) {
            animating = true;
        }
    }

}
