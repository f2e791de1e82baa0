/*
 * Listens for the end of a view's X-translation animation. When it ends, it runs an update the
 * window helper had put off and clears the helper's pending flag.
 */
package com.miui.touchassistant.floating;

import android.animation.Animator;

import com.miui.touchassistant.view.FloatTouchView;

class AssistantTranslationListener extends FloatTouchView.TranslationXAnimListener {
    final AssistantWindowHelper helper;

    AssistantTranslationListener(AssistantWindowHelper helper, FloatTouchView view) {
        // The base listener is an inner class of the view, so it has to be built bound to that
        // view instance.
        view.super();
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Run the update that was deferred until the translation finished
        if (helper.pendingUpdate) {
            helper.performPendingUpdate();
            // The flag is cleared only after the update has run, so the update still sees it set.
            this.helper.pendingUpdate = false;
        }
    }
}
