/*
 * Base fragment for the app's MIUI screens. It records the container at inflate time and sets the
 * action bar icon. On large screens launched with the MIUI flag, it also hides the action bar
 * options. Home closes the activity on the single stacked page of an entries or auto-hide launch,
 * and transition animator callbacks go to overridable hooks.
 */
package com.miui.touchassistant;

import android.animation.Animator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.miui.touchassistant.util.Utils;
import com.miui.touchassistant.view.BaseRecyclerView;

import java.util.Objects;

import miui.os.Build;

import miuix.appcompat.app.MiuiActionBar;
import miuix.appcompat.app.MiuiFragment;

public class BaseFragment extends MiuiFragment {

    private BaseRecyclerView recyclerView;
    protected ViewGroup containerView;

    public void setRecyclerView(BaseRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only records the container; returning null means no view is built unless a subclass
        // overrides this.
        containerView = container;
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // For an activity opened directly to entries or auto-hide, the single stacked page is the
        // whole screen, so home finishes the activity; otherwise default handling applies.
        if (menuItem.getItemId() == android.R.id.home
                && getActivity() != null
                && getActivity().getIntent() != null
                && ("miui.intent.action.TOUCH_ASSISTANT_ENTRIES".equals(getActivity().getIntent().getAction())
                || "miui.intent.action.TOUCH_ASSISTANT_AUTOHIDE".equals(getActivity().getIntent().getAction()))
                && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getActivity().finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ActionBar actionBar = getActionBar();
        // requireNonNull fails fast with a NullPointerException when the fragment has no action
        // bar.
        Objects.requireNonNull(actionBar).setIcon(getActivity().getDrawable(R.drawable.actionBarIcon));

        if (isTabletOrLargeScreen() && Utils.isMiuiFlagSet(requireActivity().getIntent())) {
            MiuiActionBar miuiActionBar = getActionBar();
            try {
                miuiActionBar.setDisplayOptions(0);
                miuiActionBar.setDisplayHomeAsUpEnabled(false);
            } catch (Exception e) {
            }
        }
    }

    private boolean isTabletOrLargeScreen() {
        int screenLayout = getResources().getConfiguration().screenLayout;
        // LARGE and XLARGE screens both count as large layouts.
        boolean isLargeScreenLayout = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Build.IS_TABLET lets a tablet qualify even when its configuration reports a smaller
        // layout.
        return Build.IS_TABLET || isLargeScreenLayout;
    }

    /**
     * One shared listener routes all four animator callbacks to the protected hooks below, which
     * do nothing unless a subclass overrides them.
     */
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationCancelled(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationEnded(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            onAnimationRepeated(animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            onAnimationStarted(animation);
        }
    };

    protected void onAnimationEnded(Animator animation) {
    }

    protected void onAnimationStarted(Animator animation) {
    }

    protected void onAnimationCancelled(Animator animation) {
    }

    protected void onAnimationRepeated(Animator animation) {
    }


    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = super.onCreateAnimator(transit, enter, nextAnim);
        // A null animator means this transition has no custom animation, so there is nothing to
        // attach to.
        if (animator != null) {
            animator.addListener(animatorListener);
        }
        return animator;
    }


}
