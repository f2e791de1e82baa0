/*
 * Draws a bottom strip behind the navigation bar and rounds the screen corners while transition
 * animations run, both applied to the parent of the container passed to P. P stores that
 * container, and v1 then adds the bottom bar to the container's parent. Each animation that b1
 * loads gets this object as its listener, so that the start and end callbacks switch the parent's
 * outline between rounded and square. On large screens, z1 also adjusts the action bar when the
 * activity intent asks for it.
 */
package com.miui.touchassistant;

import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.miui.touchassistant.fragment.FragmentVisibleController;
import com.miui.touchassistant.util.Utils;

import java.util.Objects;

import miui.os.Build;

import miuix.appcompat.app.r_2;

import navigation.NavigationBarHelper;

public class BaseFagment extends r_2 implements Animation.AnimationListener {
    /**
     * Set only by applyRoundOutline, so that clearRoundOutline leaves the outline alone when no
     * rounding was applied.
     */
    private boolean outlineClipped;
    /**
     * Stays null until P runs; the bottom bar and outline methods then return without doing
     * anything.
     */
    protected ViewGroup container;
    private FrameLayout bottomBar;

    protected void enableTranslucentNavigation() {
        X().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public View P(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.container = container;
        // P creates no view itself; it only keeps the container for later use.
        return null;
    }

    @Override
    public Animation b1(int transit, boolean enter, int nextAnim) {
        // A transition without an animation resource gets none.
        if (nextAnim == 0) {
            return null;
        }
        Animation animation = AnimationUtils.loadAnimation(X(), nextAnim);
        // With this listener attached, the rounded outline is applied when the animation starts
        // and removed when it ends.
        animation.setAnimationListener(this);
        return animation;
    }

    private boolean isLargeScreen() {
        // The size bits of screenLayout are masked out, so both the LARGE and XLARGE sizes count,
        // and so does a tablet build.
        return ((y0().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                || Build.IS_TABLET;
    }

    @Override
    public void i1() {
        super.i1();
        FragmentVisibleController.getInstance().notifyVisibilityChanged(this, u2().g0());
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        clearRoundOutline();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        applyRoundOutline();
    }

    @Override
    public void v1() {
        super.v1();
        // The translucent navigation flag and the bottom bar are set up again on every v1 call, so
        // the bar follows the current navigation bar state.
        enableTranslucentNavigation();
        updateBottomBar();
    }

    @Override
    public void z1(View view, Bundle bundle) {
        super.z1(view, bundle);
        ActionBar baseActionBar = p();
        // This throws NullPointerException if p() returns null, before any background is set.
        Objects.requireNonNull(baseActionBar);
        baseActionBar.t(X().getDrawable(R.drawable.nav_bar_bg));
        if (isLargeScreen() && Utils.shouldAdjustActionBar(a2().getIntent())) {
            miuix.appcompat.app.a_2 actionBar = p();
            // Any exception from these two calls is swallowed, so z1 still finishes.
            try {
                actionBar.A(0);
                actionBar.B(false);
            } catch (Exception e) {

            }
        }
    }

    public void addBottomBar(ViewGroup contentRoot) {
        // The bar view is created once and reused on later calls.
        if (bottomBar == null) {
            bottomBar = new FrameLayout(X());
            bottomBar.setId(R.id.assist_fragment_nav_bottom_bar);
        }
        // Removing the bar before adding it again keeps repeated calls from adding it twice;
        // addView throws on a child that already has a parent.
        if (contentRoot.findViewById(R.id.assist_fragment_nav_bottom_bar) != null) {
            contentRoot.removeView(bottomBar);
        }
        // When the navigation bar is hidden and no background is forced, the bar stays detached.
        if (NavigationBarHelper.isNavigationBarHidden(X()) && !Utils.isNavigationBarBackgroundForced(X())) {
            return;
        }
        bottomBar.setBackground(a2().getDrawable(R.drawable.nav_bar_bg));
        int bottomBarHeight = NavigationBarHelper.getNavigationBarHeight(X());
        // The bar fills the full width and is as tall as the navigation bar, for example a 126 px
        // strip at the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        params.gravity = Gravity.BOTTOM;
        contentRoot.addView(bottomBar, params);

    }

    public void updateBottomBar() {
        if (container == null) {
            return;
        }
        addBottomBar((ViewGroup) container.getParent());
    }

    // Clips the parent to rounded corners while a transition animation runs.
    public void applyRoundOutline() {
        if (container == null) {
            return;
        }
        ViewGroup contentRoot = (ViewGroup) container.getParent();
        if (Utils.isRoundCornerDisabled(X())) {
            return;
        }
        // Each of these early returns leaves the parent unclipped and outlineClipped unchanged; a
        // radius of zero still goes through.
        if (NavigationBarHelper.isNavigationBarHidden(X())) {
            return;
        }
        final float radius = Utils.getRoundCornerRadius(X());
        if (radius < 0) {
            return;
        }

        contentRoot.setClipToOutline(true);
        outlineClipped = true;
        contentRoot.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // For example, a view with right 1080, bottom 2340 and radius 40 gets a 1080x2340
                // outline with 40 px corners.
                outline.setRoundRect(0, 0, view.getRight(), view.getBottom(), radius);
            }
        });

    }

    public void clearRoundOutline() {
        if (container == null) {
            return;
        }
        if (!outlineClipped) {
            return;
        }
        View contentRoot = (View) container.getParent();
        // Clipping stays on; only the corner radius goes back to zero.
        contentRoot.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getRight(), view.getBottom(), 0);
            }
        });

    }
}
