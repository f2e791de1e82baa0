/*
 * ColorDrawable that paints its color as a filled, anti-aliased circle centred in its bounds,
 * keeping its own Paint in step with color and alpha changes.
 */
package com.miui.touchassistant.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

public class CircleColorDrawable extends ColorDrawable {
    private final Paint paint;
    
    public CircleColorDrawable(int color) {
        super(color);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        //1.setColor
        paint.setColor(getColor());
    }
    
    @Override
    public void draw(Canvas canvas) {
        //2.find center point
        int width = getBounds().right - getBounds().left;
        int height = getBounds().bottom - getBounds().top;
        int min = Math.min(width, height);
        // Radius is half the shorter side: bounds 0,0,100,60 give radius 30 centred at (50,30), so
        // the circle always fits.
        float radius = min / 2f;
        float centerX = getBounds().left + width / 2f;
        float centerY = getBounds().top + height / 2f;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
    
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // paint is still null while the superclass constructor runs, so overrides called from it
        // must skip the Paint.
        if (paint != null) {
            paint.setAlpha(alpha);
        }
    }
    
    @Override
    public void setColor(int color) {
        super.setColor(color);
        if (paint != null) {
            paint.setColor(color);
        }
    }
}
