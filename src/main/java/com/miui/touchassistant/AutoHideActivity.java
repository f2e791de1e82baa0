/*
 * Lists launchable apps, each with a switch that adds its package to or removes it from the
 * auto-hide list kept by AssistantSettings. onCreate starts the asynchronous load with this
 * activity as the callback. onResult drops this app's own package, builds the adapter and seeds it
 * with the stored auto-hide packages. Each toggle writes the change to settings and mirrors it in
 * the adapter's in-memory list, so rows that are rebound while scrolling show the new state
 * without reading the settings again.
 */
package com.miui.touchassistant;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.Callback;
import com.miui.touchassistant.util.LoadIconTask;
import com.miui.touchassistant.util.Utils;

import java.util.ArrayList;
import java.util.List;

import miui.app.ListActivity;
import miui.widget.SlidingButton;

public class AutoHideActivity extends ListActivity implements Callback<List<ResolveInfo>> {
    private AppToggleAdapter adapter;

    /**
     * Removes only the first row whose package is this app. The break right after remove is needed
     * because continuing a for-each loop over a list just changed would throw
     * ConcurrentModificationException.
     */
    private void removeSelfFromList(List<ResolveInfo> apps) {
        for (ResolveInfo app : apps) {
            if ("com.miui.touchassistant".equals(app.activityInfo.packageName)) {
                apps.remove(app);
                break;
            }
        }
    }

    @Override
    public void onResult(List<ResolveInfo> apps) {
        removeSelfFromList(apps);

        adapter = new AppToggleAdapter(this, apps);
        // The checked list must be set before the adapter is attached, because getView reads
        // checkedPackages for every row it binds.
        adapter.setCheckedPackages(AssistantSettings.getAutoHidePackages(this));
        getListView().setAdapter(adapter);
    }

    private static class AppToggleAdapter extends BaseAdapter {
        private Context context;
        private List<ResolveInfo> apps;
        private ArrayList<String> checkedPackages;

        public AppToggleAdapter(Context context, List<ResolveInfo> apps) {
            this.context = context;
            this.apps = apps;
        }

        /**
         * Keeps the stored settings and the local list in step. Without the local update, a row
         * scrolled away and back would show its old state.
         */
        private void updatePackage(boolean checked, final String packageName) {
            if (checked) {
                AssistantSettings.addAutoHidePackage(context, packageName);
                checkedPackages.add(packageName);
            } else {
                AssistantSettings.removeAutoHidePackage(context, packageName);
                checkedPackages.remove(packageName);
            }
        }

        public ResolveInfo getApp(int position) {
            return apps.get(position);
        }

        public void setCheckedPackages(ArrayList<String> checkedPackages) {
            this.checkedPackages = checkedPackages;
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
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_hide_app_item, parent, false);
            } else {
                view = convertView;
            }
            TextView label = view.findViewById(R.id.label);
            label.setText(getApp(position).loadLabel(context.getPackageManager()));

            final SlidingButton checked = view.findViewById(R.id.checked);
            // The listener is removed before the state is restored, so setting the switch on a
            // recycled view cannot call the previous row's listener and write a change for the
            // wrong package.
            checked.setOnPerformCheckedChangeListener(null);
            checked.setChecked(checkedPackages.contains(packageName));
            // The new listener captures this row's package, so later user toggles update the right
            // app.
            checked.setOnPerformCheckedChangeListener((buttonView, isChecked) -> updatePackage(isChecked, packageName));
            // Tapping anywhere on the row flips the switch and stores the new state, so the user
            // does not have to hit the switch itself.
            view.setOnClickListener(v -> {
                checked.setChecked(!checked.isChecked());
                updatePackage(checked.isChecked(), packageName);
            });

            ImageView icon = view.findViewById(R.id.icon);
            // Clears any icon left from a recycled row before the asynchronous load sets the new
            // one.
            icon.setImageDrawable(null);
            new LoadIconTask(icon, context.getPackageManager()).execute(getApp(position));

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_hide);
        Utils.loadLaunchableApps(this, this, true);
    }
}
