// Stand-in for the vendor UI library's fragment: an androidx Fragment whose view comes from the hook
// onInflateView(...), that shares its activity's action bar, remembers the title the bar has once its
// view is made, and plays the animator of a transaction's custom animation.
package miuix.appcompat.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MiuiFragment extends Fragment {
    CharSequence title;

    public MiuiActionBar getActionBar() {
        return ((MiuiActivity) requireActivity()).getMiuiActionBar();
    }

    /** The fragment's view; null gives none. */
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Hook for subclasses; nothing calls it here. */
    public void C(int level) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onInflateView(inflater, container, savedInstanceState);
        title = getActionBar().getTitle();
        return view;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return nextAnim == 0 ? null : AnimatorInflater.loadAnimator(requireContext(), nextAnim);
    }
}
