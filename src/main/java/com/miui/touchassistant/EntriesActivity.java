/*
 * Shows the assistant's configured entries in a list the user can reorder by dragging, and opens
 * EntryPickerActivity to replace the entry that is tapped. The entries list is shared by reference
 * between the activity and the adapter. During a drag, DynamicListView calls onOrderChanged, which
 * swaps items in that list, and onDragEnd writes the whole order back through AssistantSettings. A
 * ContentObserver on AssistantProvider.CONTENT_URI reloads the entries on any change and gives the
 * fresh list to both the activity and the adapter. It is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.miui.touchassistant;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.touchassistant.entries.AppEntryInfo;
import com.miui.touchassistant.entries.EntryInfo;
import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.settings.AssistantProvider;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.CompatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.app.Activity;
import miui.widget.DynamicListView;

public class EntriesActivity extends Activity implements DynamicListView.RearrangeListener {
    private ArrayList<String> entries;
    private EntryAdapter adapter;
    private DynamicListView listView;

    private static class EntryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> entries;
        private DynamicListView listView;
        /**
         * Maps each entry string to its index at the time the list was loaded. These indexes serve
         * as item IDs that follow an entry while swaps move it around. For example, [a, b, c] maps
         * to a:0, b:1, c:2, and after swapping the first two the list is [b, a, c], so
         * getItemId(0) returns 1. If a string appears twice, the later index wins.
         */
        private Map<Object, Integer> positions;

        public EntryAdapter(Context context, List<String> entries, DynamicListView listView) {
            this.inflater = LayoutInflater.from(context);
            this.entries = entries;
            this.listView = listView;
            this.positions = new HashMap<>();
            for (int i = 0; i < this.entries.size(); i++) {
                this.positions.put(this.entries.get(i), i);
            }
        }

        public String getEntry(int position) {
            return entries.get(position);
        }

        /**
         * Rebuilds the ID map from the new list, so the IDs match the reloaded order and not the
         * positions from before the drag.
         */
        public void setEntries(List<String> entries) {
            this.entries = entries;
            positions.clear();
            for (int i = 0; i < this.entries.size(); i++) {
                this.positions.put(this.entries.get(i), i);
            }
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the list give -1 instead of throwing.
            if (position >= 0 && position < entries.size()) {
                return positions.get(entries.get(position));
            } else {
                return -1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EntryViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.entry_item, parent, false);
                vh = new EntryViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (EntryViewHolder) convertView.getTag();
            }
            vh.bind(position);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Stable IDs are reported only below API level KITKAT_WATCH. On later versions this
            // returns false.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
        }

        /**
         * Holds one row's views and the last position bound to it, so a touch on the drag handle
         * knows which row to start dragging.
         */
        private class EntryViewHolder implements View.OnTouchListener {
            final ImageView icon;
            final TextView name;
            final View dragHandle;

            private int position;

            public EntryViewHolder(View itemView) {
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
                dragHandle = itemView.findViewById(R.id.drag);
                dragHandle.setOnTouchListener(this);
            }

            public void bind(int position) {
                EntryInfo entry = EntryManager.getEntryInfo(entries.get(position));
                icon.setImageDrawable(entry.getIcon(icon.getContext()));
                // Non-app entries get a mask colour filter. App icons have the filter cleared,
                // because a recycled view may still carry it from a non-app row.
                if (!(entry instanceof AppEntryInfo)) {
                    icon.setColorFilter(icon.getResources().getColor(R.color.entry_picker_mask_color));
                } else {
                    icon.clearColorFilter();
                }
                name.setText(entry.getTitle(name.getContext()));
                this.position= position;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Dragging starts on the down event of the handle only. Returning false leaves
                    // the event unconsumed, so it can still reach the list's own handling.
                    listView.startDragging(position);
                }

                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entries);

        listView = findViewById(android.R.id.list);
        listView.setRearrangeListener(this);

        entries = AssistantSettings.getEntries(this);
        adapter = new EntryAdapter(this, entries, listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position is passed as "index" so the picker knows which slot to replace.
            CompatUtils.startActivityAsCurrentUser(EntriesActivity.this, new Intent(getApplicationContext(), EntryPickerActivity.class).putExtra("index", position));
        });

        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Both the activity's field and the adapter are given the fresh list, so later
                // swaps and saves work on the same list the adapter shows.
                entries = AssistantSettings.getEntries(EntriesActivity.this);
                adapter.setEntries(entries);
                adapter.notifyDataSetChanged();
            }
        };
        getContentResolver().registerContentObserver(AssistantProvider.CONTENT_URI, false, observer);
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {
        // The order is saved only once, when the drag ends, not on every swap.
        AssistantSettings.setEntries(this, entries);
    }

    @Override
    public void onOrderChanged(int fromPosition, int toPosition) {
        // Swaps the two positions in place. For example, fromPosition 2 and toPosition 1 turn [a,
        // b, c] into [a, c, b].
        String entry = entries.get(fromPosition);
        entries.set(fromPosition, entries.get(toPosition));
        entries.set(toPosition, entry);
    }

    private ContentObserver observer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the observer, and the activity it holds, from receiving changes
        // after the activity is destroyed.
        getContentResolver().unregisterContentObserver(observer);
    }
}
