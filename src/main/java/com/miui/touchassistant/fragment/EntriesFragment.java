/*
 * Shows the saved list of assistant entries as a draggable vertical list, saves the new order
 * after each drag, and opens a picker for a tapped row. The fragment's entries list and the
 * adapter's list are the same object, so swaps made by the drag callback are exactly what
 * onRearrange writes back through AssistantSettings. A content observer on the provider URI
 * reloads the list and replaces the adapter's copy. It redraws the rows unless ignoreChange was
 * set just before the fragment's own save.
 */
package com.miui.touchassistant.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.BaseFragment;
import com.miui.touchassistant.R;
import com.miui.touchassistant.entries.AppEntryInfo;
import com.miui.touchassistant.entries.EntryInfo;
import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.helper.ItemOnClickListener;
import com.miui.touchassistant.helper.RearrangeListener;
import com.miui.touchassistant.settings.AssistantProvider;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.Utils;
import com.miui.touchassistant.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.view.HapticCompat;
import recycler.BaseListAdapter;
import recycler.DragCallback;
import recycler.ListItemDecoration;

public class EntriesFragment extends BaseFragment implements RearrangeListener {

	private View rootView;

	private BaseRecyclerView recyclerView;
	private ContentObserver contentObserver;
	/**
	 * The same list object the adapter holds, both at creation and after each observer reload, so
	 * the adapter's swaps show up here without copying.
	 */
	private ArrayList entries;
	private EntryAdapter adapter;
	// set when this fragment saved the new order itself, so the observer does not redraw the list
	private boolean ignoreChange = false;

	/**
	 * The tapped row position becomes the picker's index argument. Nothing opens when getActivity() is
	 * null.
	 */
	private void openEntryPicker(ViewGroup parent, View view, int pos, long id) {
		if (getActivity() != null) {
			Utils.addFragmentWithAnimation(requireActivity().getSupportFragmentManager(),
					android.R.id.content,
					EntryPickerFragment.newInstance(pos),
					EntryPickerFragment.class.getSimpleName());
		}
	}

	@Override
	public View onInflateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		super.onInflateView(inflater, group, bundle);
		getActionBar().setTitle(R.string.e);
		rootView = inflater.inflate(R.layout.c, null);
		recyclerView = rootView.findViewById(android.R.id.list);
		// The entries are loaded before the adapter is built, because the adapter takes this list
		// by reference.
		entries = AssistantSettings.getEntries(requireActivity());
		recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
		SimpleItemTouchHelperCallback simpleItemTouchHelperCallback = new SimpleItemTouchHelperCallback(this);
		ItemTouchHelper dragTouchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
		recyclerView.addItemDecoration(new ListItemDecoration(getActivity()));
		dragTouchHelper.attachToRecyclerView(recyclerView);
		adapter = new EntryAdapter(requireActivity(), entries);
		recyclerView.setAdapter(adapter);
		adapter.initialize();
		adapter.setOnItemClickListener((parent, view, pos, id) -> openEntryPicker(parent, view, pos, id));
		setRecyclerView(recyclerView);
		// A no-argument Handler uses the looper of the thread running onInflateView, so onChange
		// runs there.
		contentObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				if (getActivity() != null) {
					entries = AssistantSettings.getEntries(getActivity());
					adapter.setEntries(entries);
					// A save from onRearrange already matches the rows on screen, so notifyDataSetChanged runs only
					// for other changes. The flag covers exactly one notification.
					if (!ignoreChange) {
						adapter.notifyDataSetChanged();
					}
					ignoreChange = false;
				}
			}
		};
		// Registration happens only while attached; onDestroy unregisters under the same check.
		if (getActivity() != null) {
			requireActivity().getContentResolver().registerContentObserver(AssistantProvider.CONTENT_URI, false, contentObserver);
		}
		return rootView;
	}

	/**
	 * Called from clearView when a drag ends, even if the order did not change. The flag must be
	 * set before the save so the observer's next callback skips the redraw.
	 */
	@Override
	public void onRearrange() {
		if (getActivity() != null) {
			ignoreChange = true;
			AssistantSettings.setEntries(requireActivity(), entries);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			// Pairs with the registration made in onInflateView.
			requireActivity().getContentResolver().unregisterContentObserver(contentObserver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void C(int level) {
		super.C(level);
	}

	/**
	 * Turns drag steps into swaps in the adapter's list and reports each finished drag to the
	 * listener.
	 */
	private static class SimpleItemTouchHelperCallback extends DragCallback {
		RearrangeListener listener;

		public SimpleItemTouchHelperCallback(RearrangeListener listener) {
			super();
			this.listener = listener;
		}

		/**
		 * ItemTouchHelper calls this once the row's interaction ends, so the order is saved once
		 * per drag rather than once per step.
		 */
		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			if (listener != null) {
				listener.onRearrange();
			}
		}

		/**
		 * Each call swaps the two positions in place. For example, dragging row 0 over row 1 in
		 * [A, B, C] gives [B, A, C] and notifyItemMoved(0, 1). A missing view or adapter returns
		 * false, so no move is made.
		 */
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder src, RecyclerView.ViewHolder dest) {
			if (recyclerView == null) {
				return false;
			}
			EntryAdapter adapter = (EntryAdapter) recyclerView.getAdapter();
			if (adapter == null) {
				return false;
			}
			if (adapter.entries != null) {
				final int to = dest.getAdapterPosition();
				final int from = src.getAdapterPosition();
				Collections.swap(adapter.entries, from, to);
				adapter.initialize();
				adapter.notifyItemMoved(from, to);
				// The tick is played only when HapticCompat reports support for the given level.
				if (HapticCompat.isSupported("2.0")) {
					HapticCompat.performHapticFeedback(src.itemView, HapticFeedbackConstants.CLOCK_TICK);
				}
			}
			return super.onMove(recyclerView, src, dest);
		}
	}

	/**
	 * Binds each entry id string to an icon and title row and forwards row clicks to one listener.
	 */
	private static class EntryAdapter extends BaseListAdapter {
		private LayoutInflater inflater;
		private List entries;
		/**
		 * Maps each entry to its index, rebuilt whenever the list is set; with duplicate entries
		 * the last index wins.
		 */
		private Map positions;
		private ItemOnClickListener clickListener;

		public EntryAdapter(Context context, List entries) {
			super();
			inflater = LayoutInflater.from(context);
			this.entries = entries;
			positions = new HashMap();
			for (int i = 0; i < this.entries.size(); i++) {
				positions.put(this.entries.get(i), i);
			}
		}

		@Override
		public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new EntryHolder(inflater.inflate(R.layout.g, parent, false));
		}

		public void bindHolder(EntryHolder holder, final int position) {
			super.onBindViewHolder(holder, position);
			holder.bind(position);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((EntryHolder) holder, position);
		}

		/**
		 * Only swaps the backing list and rebuilds positions; no notify call is made here, so the
		 * caller decides whether rows are redrawn.
		 */
		public void setEntries(List entries) {
			this.entries = entries;
			positions.clear();
			for (int i = 0; i < this.entries.size(); i++) {
				positions.put(this.entries.get(i), i);
			}
		}

		public void setOnItemClickListener(ItemOnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public int getItemCount() {
			return entries.size();
		}

		/**
		 * Every row has the same type, so each one is inflated from the same layout.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void onInitialize() {
		}

		private class EntryHolder extends RecyclerView.ViewHolder {
			final ImageView iconView;
			final TextView titleView;
			final View dragHandle;
			private int position;

			public EntryHolder(View itemView) {
				super(itemView);
				iconView = itemView.findViewById(R.id.k);
				titleView = itemView.findViewById(R.id.m);
				dragHandle = itemView.findViewById(R.id.i);
			}

			/**
			 * The row view is passed as both the parent and the clicked view, together with the
			 * holder's item id.
			 */
			private void handleClick(int position, View v) {
				if (clickListener != null) {
					clickListener.onItemClick((ViewGroup) itemView, itemView, position, getItemId());
				}
			}

			/**
			 * Each entry is a string id resolved through EntryManager to its icon and title.
			 */
			public void bind(final int position) {
				EntryInfo info = EntryManager.getEntryInfo((String) entries.get(position));
				iconView.setImageDrawable(info.getIcon(iconView.getContext()));
				// Non-app entries get a tint and app icons have it cleared. The clear is needed
				// because holders are recycled, so a tint left from an earlier non-app row would
				// otherwise stay.
				if (!(info instanceof AppEntryInfo)) {
					iconView.setColorFilter(iconView.getResources().getColor(R.color.b));
				} else {
					iconView.clearColorFilter();
				}
				titleView.setText(info.getTitle(titleView.getContext()));
				this.position = position;
				// The click reports the row's current position: a drag moves rows without binding
				// them again.
				itemView.setOnClickListener(v -> handleClick(getAdapterPosition(), v));
			}
		}
	}
}
