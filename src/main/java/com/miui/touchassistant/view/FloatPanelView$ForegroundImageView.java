package com.miui.touchassistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.touchassistant.Styleables;

public class FloatPanelView$ForegroundImageView extends ImageView {
    private Drawable foregroundDrawable;

    public FloatPanelView$ForegroundImageView(Context context, AttributeSet set) {
        super(context, set);
        TypedArray typedArray = getContext().obtainStyledAttributes(
                set, Styleables.ForegroundImageView);
        // Index 0 of the styleable; the attribute must be set, because the drawable is used
        // unchecked on state changes and draws.
        foregroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        foregroundDrawable.setState(getDrawableState());
        // Redraws on the next frame so the foreground shows the new state.
        this.postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds reset on every draw to follow size changes; drawn after super so it covers the
        // image.
        foregroundDrawable.setBounds(0, 0, this.getWidth(),
                this.getHeight());
        foregroundDrawable.draw(canvas);
    }
}
