/*
 * A transparent overlay that flies a round icon between a given screen point and a point near the
 * navigation bar. It shrinks the icon on the way and crossfades it into a colored overlay.
 * animateShow and animateHide both call startAnimation, which drives one ValueAnimator whose value
 * runs from 0 to 1. At 0 the icon is at the given point at full size, and at 1 it is at the bar
 * point scaled to 7%. Hide animates toward 1 and show back toward 0. If an animation is still
 * running, it is cancelled and the new one starts from its current value, so reversing midway does
 * not jump. getWindowLayoutParams supplies window parameters that do not take focus or touches.
 */
package com.miui.touchassistant.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.touchassistant.R;
import com.miui.touchassistant.util.CircleColorDrawable;
import com.miui.touchassistant.util.CompatUtils;
import com.miui.touchassistant.util.LogTag;
import com.miui.touchassistant.util.ReflectUtil;
import com.miui.touchassistant.util.Utils;

import java.util.Locale;

public class NavigationBarAnimationView extends FrameLayout {

    private FrameLayout iconContainer;
    /**
     * Drawn as the icon container's foreground; the constructor makes it fully transparent, and
     * the animation raises its alpha as the icon nears the bar.
     */
    private ColorDrawable overlayDrawable = new CircleColorDrawable(getResources().getColor(R.color.d));
    private ImageView iconView;
    private ValueAnimator animator;
    private int iconWidth;
    private int iconHeight;

    private class ShowAnimInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            return 0;
        }
    }

    /**
     * Piecewise parabolas: 0 at input 0, rising to 1 at 0.4, then a small bounce that jumps to
     * about 1.07, dips to 0.946 at 0.55 and rises again to about 1.06 at 1.
     */
    private class HideAnimInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float result;
            if (input < 0.4) {
                result = -6.25f * (input - 0.4f) * (input - 0.4f) + 1;
            } else if (input < 0.7) {
                result = 5.5f * ((float) (input - 0.55)) * ((float) (input - 0.55)) + 0.946f;
            } else {
                result = 4f * ((float) (input - 0.855)) * ((float) (input - 0.855)) + 0.98f;
            }
            return result;
        }
    }

    public NavigationBarAnimationView(Context context) {
        super(context);
        inflate(getContext(), R.layout.m, this);
        iconContainer = findViewById(R.id.c);
        iconView = findViewById(R.id.j);
        iconView.setBackground(new CircleColorDrawable(getResources().getColor(R.color.c)));
        if (Utils.isTransparentDrawable(getContext(), R.drawable.f)
                                || Utils.isTransparentDrawable(getContext(), R.drawable.e)) {
            iconView.setImageResource(R.drawable.d);
        } else {
            iconView.setImageResource(R.drawable.g);
        }
        overlayDrawable.setAlpha(0);
        iconContainer.setForeground(overlayDrawable);
        iconWidth = (int) getResources().getDimension(R.dimen.e);
        iconHeight = (int) getResources().getDimension(R.dimen.d);
        // Forced to left-to-right so leftMargin always counts from the left edge; right-to-left
        // layouts are handled only in the choice of target point.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void startAnimation(final boolean show, final Runnable runnable, int iconX, int iconY) {
        final Point iconPos = getNavigationBarIconPosition();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iconContainer.getLayoutParams();
        lp.topMargin = iconY;
        lp.leftMargin = iconX;
        iconContainer.requestLayout();
        // Half the width is used for both axes, which assumes a square container, so that its
        // center lands on the target point. For example, a target of (1000, 2300), a start of
        // (900, 1200) and a width of 120 give a translation of (40, 1040).
        int iconHalfSize = lp.width / 2;
        final float destTranslationX = iconPos.x - iconX - iconHalfSize;
        final float destTranslationY = iconPos.y - iconY - iconHalfSize;
        float value;
        // The value must be read before cancel, so the new animation can continue from where the
        // old one stopped.
        if (animator != null && animator.isRunning()) {
            value = (float) animator.getAnimatedValue();
            animator.cancel();
        } else {
            value = 0;
        }
        if (show) {
            // Show runs down to 0, starting at the interrupted value, or at 1 when nothing was
            // running or the value was 0.
            animator = ValueAnimator.ofFloat(value > 0 ? value : 1, 0);
            animator.setDuration(800L);
            animator.setInterpolator(new OvershootInterpolator());
        } else {
            animator = ValueAnimator.ofFloat(value > 0 ? value : 0, 1);
            animator.setDuration(800L);
            animator.setInterpolator(new HideAnimInterpolator());
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // A one-way latch for this animator: once set, the position is pinned to the end
            // point, while the scale keeps following the animated value.
            boolean ended;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The scale factor is 1 - value * 0.93, so a value of 1 gives 0.07.
                float value = (float) animator.getAnimatedValue();
                float scale = 1 - value * 0.93f;
                iconContainer.setScaleX(scale);
                iconContainer.setScaleY(scale);
                if (!ended) {
                    if (animator.getCurrentPlayTime() < animator.getDuration()) {
                        if (show) {
                            ended = animator.getAnimatedFraction() >= 1;
                        } else {
                            // For hide, the latch sets after 40% of the play time, which is where
                            // the interpolator first reaches 1, so the later bounce shows only in
                            // scale.
                            ended = (double) animator.getCurrentPlayTime() / animator.getDuration() > 0.4f;
                        }
                    }
                }
                if (ended) {
                    value = show ? 0f : 1f;
                }
                iconContainer.setTranslationX(destTranslationX * value);
                iconContainer.setTranslationY(destTranslationY * value);

                // Above 0.45 the overlay fades in linearly until it is opaque at 1, and the icon
                // fades out to match. For example, a value of 0.725 gives an alpha of 0.5: overlay
                // 127 and icon 0.5.
                if (value > 0.45f) {
                    float alpha = 1 + (value - 1) / 0.55f;
                    overlayDrawable.setAlpha((int) (alpha * 255));
                    iconView.setAlpha(1 - alpha);
                } else {
                    overlayDrawable.setAlpha(0);
                    iconView.setAlpha(1f);
                }
                iconContainer.postInvalidateOnAnimation();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            // cancel also fires onAnimationEnd, so this flag stops the runnable of an animation
            // replaced by a newer one.
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled && runnable != null) {
                    runnable.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Gives the center of the bar icon from the real display size. In landscape it sits at the
     * right edge, at the bottom, or at the top for right-to-left locales. In portrait it sits at
     * the bottom, at the left, or at the right for right-to-left locales. For example, a 1080x2400
     * portrait left-to-right display with iconWidth 120 and iconHeight 80 gives (40, 2340).
     */
    private Point getNavigationBarIconPosition() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point realSize = new Point();
        Utils.getRealSize(windowManager.getDefaultDisplay(), realSize);
        boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isRtl) {
                realSize.y = iconHeight / 2;
            } else {
                realSize.y = realSize.y - iconHeight / 2;
            }
            realSize.x = realSize.x - iconWidth / 2;
        } else {
            if (isRtl) {
                realSize.x = realSize.x - iconHeight / 2;
            } else {
                realSize.x = iconHeight / 2;
            }
            realSize.y = realSize.y - iconWidth / 2;
        }
        return realSize;
    }

    public void animateHide(Runnable runnable, int iconX, int iconY) {
        startAnimation(false, runnable, iconX, iconY);
    }

    public void animateShow(Runnable runnable, int iconX, int iconY) {
        startAnimation(true, runnable, iconX, iconY);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window is not touchable, so touches pass through to what lies beneath while the
        // animation plays.
        lp.type = CompatUtils.LAYOUT_PARAMS_TYPE_NAVIGATION_BAR_PANEL;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // setTrustedOverlay is called by reflection; if it fails, the error is logged and the
        // parameters are still returned without it.
        try {
            ReflectUtil.invokeMethod(lp, "setTrustedOverlay", lp.getClass(), null);
            LogTag.logVerbose("setTrustedOverlay success");
        } catch (Throwable e) {
            LogTag.logInfo("setTrustedOverlay failed, " + e.toString());
        }
        lp.format = PixelFormat.TRANSPARENT;
        lp.x = 0;
        lp.y = 0;
        return lp;
    }

    public void setDarkMode(boolean isDark) {
        // Only the overlay color changes here; the icon keeps the background set in the
        // constructor.
        overlayDrawable.setColor(getResources().getColor(isDark ? R.color.d : R.color.e));
    }


}
