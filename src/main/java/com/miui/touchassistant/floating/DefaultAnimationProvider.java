/*
 * Gives the standard animations for floating views. Hides shrink to zero scale, dim drops alpha to
 * 0.2, and scale-down shrinks to 0.88. Pop and appear grow from zero, and move-to flies a view
 * into the stored position while shrinking and fading out. Delays or durations grow with the order
 * argument so a group is staggered. Move-to and appear use two spring interpolators; most of the
 * others use the base decelerate interpolator.
 */
package com.miui.touchassistant.floating;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.miui.touchassistant.util.SpringInterpolator;

public class DefaultAnimationProvider extends AnimationProvider {

    private final SpringInterpolator springIn = new SpringInterpolator(0.6f, 0.5714286f);
    private final SpringInterpolator springOut = new SpringInterpolator(0.99f, 0.3f);

    @Override
    protected ViewPropertyAnimator createShowAnimator(View v) {
        return AnimationProvider.getShowAnimator(v);
    }

    @Override
    protected ViewPropertyAnimator createHideDelayedAnimator(View v, int order) {
        // Duration is 300 ms for order 0 or 1 and grows by 50 ms per extra order; order 3 gives
        // 400 ms.
        return v.animate().scaleX(0f).scaleY(0f)
                .setStartDelay(0).setDuration(300 + Math.max(0, order - 1) * 50)
                .setInterpolator(decelerateInterpolator);
    }

    @Override
    protected ViewPropertyAnimator createDimAnimator(View v) {
        return v.animate().alpha(0.2f)
                .setInterpolator(decelerateInterpolator);
    }


    @Override
    protected ViewPropertyAnimator createScaleDownAnimator(View v) {
        return v.animate().scaleX(0.88f).scaleY(0.88f).translationX(0).translationY(0)
                .setInterpolator(decelerateInterpolator);
    }

    @Override
    protected ViewPropertyAnimator createFadeInAnimator(View v) {
        return v.animate().alpha(1f);
    }

    @Override
    protected ViewPropertyAnimator createPopAnimator(View v) {
        // Scale is forced to zero before animating, so pop always grows from nothing. It is
        // started here rather than left to the caller.
        v.setScaleX(0f);
        v.setScaleY(0f);
        final ViewPropertyAnimator animator = v.animate().scaleX(1f)
                .scaleY(1f).setDuration(300)
                .setInterpolator(decelerateInterpolator);
        animator.start();
        return animator;
    }

    @Override
    protected ViewPropertyAnimator createEnlargeAnimator(View v, int order) {
        // Builds on the show animator, which returns translation and alpha to their rest values.
        // The scale targets are then overridden to 1.15.
        return getShowAnimator(v).scaleX(1.15f).scaleY(1.15f)
                .setInterpolator(decelerateInterpolator)
                .setDuration(200)
                .setStartDelay(0);
    }

    @Override
    protected ViewPropertyAnimator createShowDelayedAnimator(View v, int order) {
        return getResetAnimator(v).setInterpolator(decelerateInterpolator)
                .setDuration(200).setStartDelay(0);
    }

    @Override
    protected ViewPropertyAnimator createMoveToAnimator(View v, int order) {
        // This is the view's centre in its parent. The translation below moves that centre onto
        // the stored position.
        int x = v.getLeft() + v.getWidth() / 2;
        int y = v.getTop() + v.getHeight() / 2;
        // Example: a view with left 100 and width 40 has centre x 120; with position.x 300 its
        // translationX is 180.
        return v.animate().translationX(position.x - x)
                .translationY(position.y - y).scaleX(0).scaleY(0)
                .alpha(0).setDuration(1000)
                .setStartDelay((long) (50 * order * 0.4f))
                .setInterpolator(springOut);
    }

    @Override
    protected ViewPropertyAnimator createAppearAnimator(View v, int order) {
        v.setScaleX(0);
        v.setScaleY(0);
        v.setAlpha(0);
        return v.animate().translationX(0).translationY(0).scaleX(1)
                .scaleY(1).alpha(1).setDuration(700)
                .setStartDelay((50 * order) / 2)
                .setInterpolator(springIn);
    }

    @Override
    protected ViewPropertyAnimator createFadeOutDelayedAnimator(View v, int order) {
        // Order 1 gives 1000 ms and order 4 gives 1150 ms, each after a fixed 100 ms delay.
        return v.animate().setDuration(1000 + 50 * Math.max(0, order - 1))
                .alpha(0f).setStartDelay(100);
    }

    @Override
    protected ViewPropertyAnimator createFadeInShortAnimator(View v) {
        return v.animate().setDuration(100).alpha(1f).setStartDelay(0);
    }

}
