/*
 * Lays out children on a circular arc to one side of a start point, mirrored horizontally when the
 * panel is on the left. getChildPosition takes the arc's centre from the stored x offset and the
 * vertical middle, with both radii set to 0.635 of half the height.
 */
package com.miui.touchassistant.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

public class OvalPanelLayout extends SlidingFocusLayout {

    private boolean isLeft;
    private int positionX;
    private double spacing = 0.18d;

    public OvalPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Places the icon on an ellipse around the start point, spreading icons over half a turn.
    private Point computeIconPosition(boolean left, int iconPosition, int childCount,
                                      int startPointX, int centerY, double rx, double ry) {
        Point childPosition = new Point();
        // Angle in degrees offset by 90 and biased by spacing away from the middle index; k is its
        // slope. With 4 children icon 0 gets 45 × (0.5 + 0.18 × −2) + 90 = 96.3° and icon 3 gets
        // 255.6°, so icons run from above the centre to below it.
        double k = Math.tan(Math.toRadians((180d / ((double) childCount)) *
                (((double) iconPosition) + 0.5d +
                        (spacing * ((double) (iconPosition -
                                (getChildCount() / 2))))) + 90d));
        // computeEllipseRadius returns the x distance where the line of slope k meets the ellipse;
        // negating it keeps every icon left of the start point before mirroring.
        double x = -computeEllipseRadius(k, rx, ry);
        childPosition.x = (int) (((double) startPointX) + x);
        childPosition.y = (int) (((double) centerY) - (k * x));
        if (left) {
            childPosition.x = getWidth() - childPosition.x;
        }
        return childPosition;
    }

    protected static double computeEllipseRadius(double k, double rx, double ry) {
        return Math.sqrt(1.0d / (Math.pow(rx, -2.0d) + Math.pow(k / ry, 2.0d)));
    }

    @Override
    protected Point getChildPosition(int position) {
        int width = getWidth();
        int height = getHeight();
        boolean left = isLeft;
        int childCount = getChildCount();
        int startPointX = width - positionX;
        int startPointY = height / 2;
        double rx = ((double) startPointY) * 0.635d;
        double ry = ((double) startPointY) * 0.635d;
        return computeIconPosition(left, position, childCount, startPointX, startPointY, rx, ry);
    }

    protected Point getStartPoint() {
        int realX = isLeft ? positionX : getWidth() - positionX;
        return new Point(realX, getHeight() / 2);
    }

    public void setIsLeft(boolean left) {
        isLeft = left;
    }

    public void setX(int x) {
        positionX = x;
    }


}
