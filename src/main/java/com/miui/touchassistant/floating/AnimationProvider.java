/*
 * Hands out the ViewPropertyAnimator for each named transition of a floating view, such as show,
 * hide, dim, pop, move, appear and the fades. Subclasses choose the properties, durations, delays
 * and interpolators. Each public method forwards to a matching protected create method, and most
 * of them first cancel the view's running animation so the new one starts from the current values.
 * The order argument lets a subclass stagger a group of views, and the stored position gives moves
 * a target point.
 */
package com.miui.touchassistant.floating;

import android.graphics.Point;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import easing.EaseInBack;

public abstract class AnimationProvider {

    /**
     * These are static and shared by every provider and every view, so subclasses can reuse them
     * without allocating per animation.
     */
    protected static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    protected static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    protected static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    protected static final EaseInBack defaultInterpolator = new EaseInBack();

    protected boolean interactive;
    /**
     * The target point for move animations, given in the same coordinates as a view's left and top
     * plus half its size. It stays at the origin until setPosition is called.
     */
    protected Point position = new Point();

    /**
     * Brings alpha and scale back to 1 but leaves translation as it is. Start delay and listener
     * are cleared because the view's single animator keeps them from earlier animations.
     */
    public static ViewPropertyAnimator getResetAnimator(View v) {
        return v.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(0).setListener(null);
    }

    /**
     * Like the reset animator, but also returns translation to 0, which undoes a move animation
     * completely.
     */
    public static ViewPropertyAnimator getShowAnimator(View v) {
        return v.animate().alpha(1f).translationX(0).translationY(0).scaleX(1f).scaleY(1f).setStartDelay(0).setListener(null);
    }

    /**
     * Sets the same end values as the show animator at once, with no animation.
     */
    public static void resetViewState(View v) {
        v.setAlpha(1f);
        v.setScaleX(1f);
        v.setScaleY(1f);
        v.setTranslationX(0);
        v.setTranslationY(0);
    }

    public void setPosition(int x, int y) {
        position.set(x, y);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Cancelling first stops a running hide or move from fighting the show over the same
     * properties.
     */
    public final ViewPropertyAnimator showAnimator(View v) {
        v.animate().cancel();
        return createShowAnimator(v);
    }

    public final ViewPropertyAnimator hideDelayed(View v, int order) {
        v.animate().cancel();
        return createHideDelayedAnimator(v, order);
    }


    /**
     * Dim, fade-in, enlarge and show-delayed do not cancel first, so whatever the view is already
     * animating carries on alongside the values they set.
     */
    public final ViewPropertyAnimator dim(View v) {
        return createDimAnimator(v);
    }

    public final ViewPropertyAnimator scaleDown(View v) {
        v.animate().cancel();
        return createScaleDownAnimator(v);
    }

    public final ViewPropertyAnimator fadeIn(View v) {
        return createFadeInAnimator(v);
    }

    public final ViewPropertyAnimator pop(View v) {
        v.animate().cancel();
        return createPopAnimator(v);
    }

    public final ViewPropertyAnimator enlarge(View v, int order) {
        return createEnlargeAnimator(v, order);
    }

    public final ViewPropertyAnimator showDelayed(View v, int order) {
        return createShowDelayedAnimator(v, order);
    }

    public final ViewPropertyAnimator moveTo(View v, int order) {
        v.animate().cancel();
        return createMoveToAnimator(v, order);
    }

    public final ViewPropertyAnimator appear(View v, int order) {
        v.animate().cancel();
        return createAppearAnimator(v, order);
    }

    protected abstract ViewPropertyAnimator createShowAnimator(View v);

    protected abstract ViewPropertyAnimator createHideDelayedAnimator(View v, int order);

    protected abstract ViewPropertyAnimator createDimAnimator(View v);

    protected abstract ViewPropertyAnimator createScaleDownAnimator(View v);

    protected abstract ViewPropertyAnimator createFadeInAnimator(View v);

    protected abstract ViewPropertyAnimator createPopAnimator(View v);

    protected abstract ViewPropertyAnimator createEnlargeAnimator(View v, int order);

    protected abstract ViewPropertyAnimator createShowDelayedAnimator(View v, int order);

    protected abstract ViewPropertyAnimator createMoveToAnimator(View v, int order);

    protected abstract ViewPropertyAnimator createAppearAnimator(View v, int order);

    protected abstract ViewPropertyAnimator createFadeOutDelayedAnimator(View v, int order);

    protected abstract ViewPropertyAnimator createFadeInShortAnimator(View v);


    /**
     * Declared after the abstract methods, but it follows the same cancel-then-create pattern as
     * the methods above.
     */
    public final ViewPropertyAnimator fadeOutDelayed(View v, int order) {
        v.animate().cancel();
        return createFadeOutDelayedAnimator(v, order);
    }

    public final ViewPropertyAnimator fadeInShort(View v) {
        v.animate().cancel();
        return createFadeInShortAnimator(v);
    }
}
