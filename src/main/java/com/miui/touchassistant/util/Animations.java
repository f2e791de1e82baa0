/*
 * Animator listeners that toggle a view's visibility around an animation: one hides the view once
 * a run finishes, the other shows and focuses it as a run begins.
 */
package com.miui.touchassistant.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class Animations {
    public static class HideAfterAnimatorListener extends AnimatorListenerAdapter {
        private boolean canceled;
        private View view;

        public HideAfterAnimatorListener(View view) {
            this.view = view;
        }
        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
            // run from hiding the view; onAnimationStart clears it for the next run.
            canceled = true;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (!canceled) {
                view.setVisibility(View.GONE);
            }
        }
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            canceled = false;
        }
    }

    public static class ShowBeforeAnimatorListener extends AnimatorListenerAdapter {
        private View view;

        public ShowBeforeAnimatorListener(View view) {
            this.view = view;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Made visible at start so the animation's first frame is seen.
            view.setVisibility(View.VISIBLE);
            view.requestFocus();
        }
    }
}
