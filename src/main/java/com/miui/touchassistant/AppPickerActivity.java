/*
 * Lets the user pick one launchable app and hands its activity back to the caller as the result.
 * onCreate sets the layout and starts loading launchable apps with this activity as the callback,
 * and onResult receives the list and installs an AppAdapter on the list view. A row click builds
 * an Intent that names the chosen activity's component, sets it as the RESULT_OK result and
 * finishes. The adapter reads the saved entries once when it is built, and it shows a checkbox and
 * disables the row for apps whose package already has an activity entry.
 */
package com.miui.touchassistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.touchassistant.entries.Entries;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.Callback;
import com.miui.touchassistant.util.LoadIconTask;
import com.miui.touchassistant.util.Utils;

import java.util.ArrayList;
import java.util.List;

import miui.app.ListActivity;

public class AppPickerActivity extends ListActivity implements Callback<List<ResolveInfo>> {
    private List<ResolveInfo> apps;
    private AppAdapter adapter;
    private String sourceEntry;

    private static class AppAdapter extends BaseAdapter {
        private Context context;
        private String sourceEntry;
        private List<ResolveInfo> apps;
        /**
         * Packages of the entries already configured as activities. It is filled only in the
         * constructor, so later changes to the settings are not seen until a new adapter is built.
         */
        private List<String> existingPackages = new ArrayList<>();

        private Callback<ResolveInfo> callback;

        public AppAdapter(Context context, List<ResolveInfo> apps, String sourceEntry, Callback<ResolveInfo> callback) {
            this.context = context;
            this.sourceEntry = sourceEntry;
            this.apps = apps;
            this.callback = callback;

            ArrayList<String> entries = AssistantSettings.getEntries(context);
            // Only entries that Entries.isActivityEntry accepts contribute, and a package can
            // appear more than once, which does not change the contains check in getView.
            for (String entry : entries) {
                if (Entries.isActivityEntry(entry)) {
                    existingPackages.add(Entries.toComponentName(entry).getPackageName());
                }
            }
        }

        public ResolveInfo getApp(int position) {
            return apps.get(position);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String packageName = getApp(position).activityInfo.packageName;

            View view;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
            } else {
                view = convertView;
            }
            TextView label = view.findViewById(R.id.label);
            label.setText(getApp(position).loadLabel(context.getPackageManager()));

            // The listener is set again on every bind, so a recycled view reports the app at the
            // position it now shows rather than the one it was first inflated for.
            view.setOnClickListener(v -> callback.onResult(getApp(position)));

            ImageView icon = view.findViewById(R.id.icon);
            // Clears the old drawable before the asynchronous load, so a recycled row does not
            // briefly show the previous app's icon.
            icon.setImageDrawable(null);
            new LoadIconTask(icon, context.getPackageManager()).execute(getApp(position));

            // An app counts as existing if any activity entry uses its package, even when it names
            // a different activity in that package.
            boolean existing = existingPackages.contains(packageName);

            final View checkBox = view.findViewById(android.R.id.checkbox);
            checkBox.setVisibility(existing ? View.VISIBLE : View.GONE);

            // Disabling the row marks an already added app as unavailable, and the visible
            // checkbox shows why.
            view.setEnabled(!existing);

            return view;
        }
    }

    private Intent createResultIntent(ResolveInfo info) {
        // The result names the exact activity class as well as the package, so the caller can tell
        // apart several launcher activities of one app.
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        return new Intent().setComponent(component);
    }

    @Override
    public void onResult(List<ResolveInfo> result) {
        apps = result;
        // The callback closes the picker as soon as one app is chosen, so at most one result is
        // returned for each launch.
        adapter = new AppAdapter(this, apps, sourceEntry, resolveInfo -> {
            setResult(RESULT_OK, createResultIntent(resolveInfo));
            finish();
        });
        getListView().setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_picker);
        // This activity is passed as the Callback, and the list arrives in onResult.
        Utils.loadLaunchableApps(this, this, false);

        // The "source_entry" extra is stored here and later passed to the adapter built in
        // onResult.
        sourceEntry = getIntent().getStringExtra("source_entry");
    }
}
