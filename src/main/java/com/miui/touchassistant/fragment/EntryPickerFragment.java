/*
 * Opens the editor for one entry slot. The slot index travels in the arguments bundle under
 * "index", is read back when the view is inflated, and is passed on to a child preference fragment
 * placed in this layout's container.
 */
package com.miui.touchassistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.touchassistant.BaseFragment;
import com.miui.touchassistant.R;
import com.miui.touchassistant.util.Utils;

public class EntryPickerFragment extends BaseFragment {

	private View rootView;
	private int index;

	/**
	 * Setting the arguments bundle, rather than a field, keeps the index when the framework
	 * recreates the fragment.
	 */
	public static EntryPickerFragment newInstance(int index) {
		EntryPickerFragment fragment = new EntryPickerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onInflateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		super.onInflateView(inflater, group, bundle);
		getActionBar().setTitle(R.string.e);
		rootView = inflater.inflate(R.layout.k, null);
		// A bundle without the key yields index 0.
		index = getArguments().getInt("index", 0);
		Utils.replaceFragment(getChildFragmentManager(), R.id.g, EntryPickerPreferenceFragment.newInstance(index), EntryPickerPreferenceFragment.class.getSimpleName());
		return rootView;
	}
}
