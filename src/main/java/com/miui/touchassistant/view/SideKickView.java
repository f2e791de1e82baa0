/*
 * Image view showing the action bar icon whose touch handling, like FloatTouchView's, comes from
 * SlidingBehavior when the motion-behavior setting is "0" and ClickingBehavior otherwise, here
 * initialised with true as the third argument. The setting is re-read whenever its provider URI
 * changes while the view is attached. setIsLeft mirrors the drawn icon horizontally.
 */
package com.miui.touchassistant.view;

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

public class SideKickView extends ImageView {

    private static final Uri motionBehaviorUri = Uri.withAppendedPath(AssistantProvider.CONTENT_URI,
            "key_motion_behavior");
    private final AutoHideHandler autoHideHandler;
    private TouchViewCallback callback;
    /**
     * Runs on the looper of the constructing thread and re-installs the behavior on every change.
     */
    private ContentObserver settingObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateBehavior();
        }
    };
    private boolean isLeft;

    public SideKickView(Context context, TouchViewCallback callback, AutoHideHandler autoHideHandler) {
        super(context);
        this.callback = callback;
        this.autoHideHandler = autoHideHandler;
        setImageResource(R.drawable.actionBarIcon);
        updateBehavior();
    }

    public void updateBehavior() {
        if (TextUtils.equals(AssistantSettings.getMotionBehavior(getContext()), "0")) {
            new SlidingBehavior(getContext()).init(this, callback, true, autoHideHandler);
        } else {
            new ClickingBehavior(getContext()).init(this, callback, true, autoHideHandler);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().getContentResolver().registerContentObserver(
                motionBehaviorUri, false, settingObserver);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(settingObserver);
    }

    protected void onDraw(Canvas canvas) {
        // The mirror is applied between save and restore so it affects only this view's own
        // drawing, scaling around the centre so the icon stays in place.
        canvas.save();
        if (isLeft) {
            canvas.scale(-1.0f, 1.0f, getWidth() / 2, getHeight() / 2);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setIsLeft(boolean left) {
        isLeft = left;
        // Redraws so onDraw applies or drops the mirror immediately.
        invalidate();
    }

}
