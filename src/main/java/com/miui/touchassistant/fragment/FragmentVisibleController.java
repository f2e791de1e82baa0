/*
 * Shows or hides fragments by changing the visibility of the direct children of each fragment's
 * root view, never the root itself. It treats the last element of the FragmentManager's fragment
 * list as the top fragment. It also re-shows fragments that are hidden and are named in the newest
 * back stack entry.
 */
package com.miui.touchassistant.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.touchassistant.util.LogTag;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FragmentVisibleController {

    private FragmentVisibleController() {
    }

    public static FragmentVisibleController newInstance() {
        return new FragmentVisibleController();
    }

    public static void setChildrenVisibility(Fragment fragment, int visibility) {
        // A null view means the view is not created yet, so nothing is changed. The cast assumes
        // the root view is a ViewGroup.
        ViewGroup parent = (ViewGroup) fragment.getView();
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // ViewStubs are skipped because setting one VISIBLE or INVISIBLE inflates it.
            if (child.getVisibility() != visibility && !(child instanceof ViewStub)) {
                child.setVisibility(visibility);
            }
        }
    }

    public void showFragmentsInLastTransaction(FragmentManager fragmentManager) {
        try {
            List<Object> ops = new ArrayList<>();
            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                // This cast only works when the back stack entry is also a FragmentTransaction.
                // Otherwise the ClassCastException goes to the catch below.
                FragmentTransaction transaction = (FragmentTransaction) fragmentManager.getBackStackEntryAt(count - 1);
                // Read the transaction's private op list to reach the fragments it touched.
                Field opFieldOfTrans = FragmentTransaction.class.getDeclaredField("mOps");
                opFieldOfTrans.setAccessible(true);
                // The ops are copied first because show() adds to the list being walked, which
                // would otherwise throw ConcurrentModificationException.
                ops.addAll((List) opFieldOfTrans.get(transaction));
                Field opField = Class.forName("androidx.fragment.app.FragmentTransaction$Op").getDeclaredField("mFragment");
                opField.setAccessible(true);
                for (Object op : ops) {
                    Fragment fragment = (Fragment) opField.get(op);
                    if (fragment != null && fragment.isHidden()) {
                        transaction.show(fragment);
                    }
                }
            }
        } catch (Exception e) {
            LogTag.logError("fragmentShow Exception  " + e);
        }
    }

    public void updateTopTwoFragments(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        int size = fragments.size();
        if (size >= 1) {
            // For fragments [A, B, C], C's children become VISIBLE, B's become INVISIBLE, and A is
            // left unchanged.
            setChildrenVisibility(fragments.get(size - 1), View.VISIBLE);
        }
        if (size >= 2) {
            setChildrenVisibility(fragments.get(size - 2), View.INVISIBLE);
        }
    }

    public void updateTopFragment(Fragment curFragment, FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        int size = fragments.size();
        if (size >= 1) {
            setChildrenVisibility(fragments.get(size - 1), View.VISIBLE);
        }
    }

    public void hideBelowTopFragments(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        int size = fragments.size();
        if (size > 0) {
            // For size 3, indices 0 and 1 become INVISIBLE, and the top fragment at index 2 is
            // left as it is rather than made visible.
            for (int i = 0; i < size; i++) {
                if (i != size - 1) {
                    setChildrenVisibility(fragments.get(i), View.INVISIBLE);
                }
            }
        }
    }
}
