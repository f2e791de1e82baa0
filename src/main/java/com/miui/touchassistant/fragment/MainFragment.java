/*
 * Builds the top-level screen. It sets the title, inflates the layout, and places
 * MainPreferenceFragment into its container through the child fragment manager, which it keeps for
 * getContentFragmentManager.
 */
package com.miui.touchassistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.miui.touchassistant.BaseFragment;
import com.miui.touchassistant.R;
import com.miui.touchassistant.util.Utils;

public class MainFragment extends BaseFragment {

	private View rootView;
	private FragmentManager contentFragmentManager;

	/**
	 * Returns null until onInflateView has run.
	 */
	public FragmentManager getContentFragmentManager() {
		return contentFragmentManager;
	}

	@Override
	public View onInflateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		super.onInflateView(inflater, group, bundle);
		getActionBar().setTitle(R.string.a);
		rootView = inflater.inflate(R.layout.l, null);
		// The child manager is stored by the assignment inside this call, before the replacement
		// is made.
		Utils.replaceFragment(contentFragmentManager = getChildFragmentManager(), R.id.h, MainPreferenceFragment.newInstance(), MainPreferenceFragment.class.getSimpleName());
		return rootView;
	}
}
