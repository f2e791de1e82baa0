/*
 * Lists launchable apps, minus this app's own package, each with a switch that adds or removes the
 * package from the auto-hide set in AssistantSettings. onResult collects apps into allItems. Pages
 * of 15 from PaginationHelper are copied into displayedItems, which the adapter shares, so each
 * append is followed by a range insert. onAnimationEnded loads the current page the first time it
 * runs, and onResult loads it again once the animation has ended. After that, each scroll event
 * appends one more page while any remain. The adapter writes every switch change to settings and
 * mirrors it into the package list it was given.
 */
package com.miui.touchassistant.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.BaseFragment;
import com.miui.touchassistant.R;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.Callback;
import com.miui.touchassistant.util.LoadIconTask;
import com.miui.touchassistant.util.PaginationHelper;
import com.miui.touchassistant.util.Utils;
import com.miui.touchassistant.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import miuix.slidingwidget.widget.SlidingButton;
import recycler.BaseListAdapter;
import recycler.ListItemDecoration;

public class AutoHideFragment extends BaseFragment implements Callback<List<ResolveInfo>> {
    private PaginationHelper paginationHelper;
    /**
     * Rows currently shown. This is the same list object the adapter reads.
     */
    private List<ResolveInfo> displayedItems = new ArrayList<>();
    private List<ResolveInfo> allItems = new ArrayList<>();
    protected BaseRecyclerView recyclerView;
    private AutoHideAdapter adapter;
    private int currentPage = 1;
    private boolean animationEnd;
    private View rootView;

    /**
     * Removes only the first entry with this app's package, editing the caller's list in place.
     * Returning right after remove ends the for-each before its iterator advances again; advancing
     * would throw ConcurrentModificationException.
     */
    private void removeOwnApp(List<ResolveInfo> validApps) {
        for (ResolveInfo app : validApps) {
            if ("com.miui.touchassistant".equals(app.activityInfo.packageName)) {
                validApps.remove(app);
                return;
            }
        }
    }

    /**
     * Hides view o and appends page currentPage. The insert position is taken from the helper's
     * offset for that page, not from the list's previous size.
     */
    private void loadNextPage() {
        rootView.findViewById(R.id.o).setVisibility(View.GONE);
        List<ResolveInfo> page = paginationHelper.getPage(this.currentPage);
        displayedItems.addAll(page);
        adapter.notifyItemRangeInserted(paginationHelper.getOffset(this.currentPage), page.size());
    }

    private void setupRecyclerView() {
        this.adapter = new AutoHideAdapter(getActivity(), getActivity().getPackageManager(), displayedItems);
        // Hands over the list returned by settings. The adapter keeps and edits that same list on
        // each toggle, and it must be set before any row binds.
        adapter.setEnabledPackages(AssistantSettings.getAutoHidePackages(getActivity()));
        RecyclerView listView = (BaseRecyclerView) rootView.findViewById(android.R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll callback in any direction, with no pending-load guard. With
                // 40 apps, the first three callbacks add pages 2 and 3, then 3*15 = 45 < 40 fails
                // and loading stops.
                if ((currentPage * 15) < allItems.size()) {
                    currentPage += 1;
                    loadNextPage();
                }
            }
        });
        listView.addItemDecoration(new ListItemDecoration(getActivity()));
        listView.setAdapter(adapter);
        adapter.initialize();
    }

    private void applyBottomPadding() {
        if (recyclerView != null && getActivity() != null) {
            int bottomInset = Utils.getBottomInset(getActivity()) + getResources().getDimensionPixelSize(R.dimen.listBottomPadding);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomInset);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Saved as true so a recreated fragment does not wait for an animation before loading.
        saveInstanceState.putBoolean("isFragmentAnimationEnd", true);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            this.animationEnd = savedInstanceState.getBoolean("isFragmentAnimationEnd");
        }
    }

    @Override
    protected void onAnimationEnded(Animator animation) {
        super.onAnimationEnded(animation);
        // Only the first animation end loads a page. Later ends just keep the flag set.
        if (!this.animationEnd) {
            loadNextPage();
        }
        this.animationEnd = true;
    }

    /**
     * paginationHelper and the adapter are created before loadLaunchableApps starts, because
     * onResult uses both.
     */
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onInflateView(inflater, container, savedInstanceState);
        getActionBar().setTitle(R.string.i);
        rootView = inflater.inflate(R.layout.b, null);
        this.recyclerView = rootView.findViewById(android.R.id.list);
        paginationHelper = new PaginationHelper(this.allItems, 15);
        setRecyclerView(this.recyclerView);
        setupRecyclerView();
        Utils.loadLaunchableApps(requireActivity(), this, true);
        applyBottomPadding();
        return rootView;
    }

    /**
     * Removes this app before storing the list. Until the animation has ended, the data is only
     * stored and onAnimationEnded does the loading.
     */
    @Override
    public void onResult(List<ResolveInfo> data) {
        if (getActivity() == null) {
            return;
        }

        removeOwnApp(data);
        this.allItems.addAll(data);
        if (!this.animationEnd) {
            return;
        }
        loadNextPage();
    }

    /**
     * Adapter whose rows each carry a switch tied to one package's auto-hide setting.
     * enabledPackages decides each switch's state when the row is bound.
     */
    private static class AutoHideAdapter extends BaseListAdapter {
        private ArrayList enabledPackages;
        private PackageManager packageManager;
        private List<ResolveInfo> items;
        private final Context context;

        public AutoHideAdapter(Context context, PackageManager packageManager, List<ResolveInfo> validApps) {
            this.context = context;
            this.items = validApps;
            this.packageManager = packageManager;
        }

        /**
         * Called from the switch's listener, and passes the new checked state straight to
         * settings.
         */
        private void onSwitchChanged(String packageName, CompoundButton button, boolean checked) {
            updatePackageSetting(checked, packageName);
        }

        /**
         * A tap anywhere on the row flips the switch, then persists whatever state the switch now
         * reports.
         */
        private void onRowClicked(AppViewHolder holder, String packageName, View view) {
            holder.toggle.setChecked(!holder.toggle.isChecked());
            updatePackageSetting(holder.toggle.isChecked(), packageName);
        }

        /**
         * Updates both the stored setting and the in-memory list, so rebinding a recycled row
         * shows the change. Nothing happens without a context.
         */
        private void updatePackageSetting(boolean enabled, String packageName) {
            if (this.context == null) {
                return;
            }

            if (enabled) {
                AssistantSettings.addAutoHidePackage(this.context, packageName);
                this.enabledPackages.add(packageName);
            } else {
                AssistantSettings.removeAutoHidePackage(this.context, packageName);
                this.enabledPackages.remove(packageName);
            }
        }

        public int getItemGroup(int position) {
            return 0;
        }

        public void onInitialize() {
        }

        public ResolveInfo getItem(int index) {
            return this.items.get(index);
        }

        public void bindItem(AppViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (this.context == null) {
                return;
            }

            String packageName = getItem(position).activityInfo.packageName;
            holder.title.setText(getItem(position).loadLabel(packageManager));
            // The old listener is detached first because it captures the previously bound package.
            // If setChecked notifies it, the old package would otherwise be written with this
            // row's state.
            holder.toggle.setOnPerformCheckedChangeListener(null);
            holder.toggle.setChecked(enabledPackages.contains(packageName));
            holder.toggle.setOnPerformCheckedChangeListener((button, checked) -> onSwitchChanged(packageName, button, checked));
            holder.itemView.setOnClickListener(view -> onRowClicked(holder, packageName, view));
            // The icon loads asynchronously through LoadIconTask while the label is set
            // immediately.
            new LoadIconTask(holder.icon, packageManager).execute(getItem(position));
        }

        /**
         * Keeps the given list itself, not a copy, so updatePackageSetting edits the caller's
         * list.
         */
        public void setEnabledPackages(ArrayList packages) {
            this.enabledPackages = packages;
        }

        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f, parent, false);
            return new AppViewHolder(view);
        }

        public int getItemCount() {
            return this.items.size();
        }

        public long getItemId(int index) {
            return index;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppViewHolder) holder, position);
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public SlidingButton toggle;
        public TextView title;

        public AppViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.l);
            this.toggle = view.findViewById(R.id.f);
            this.icon = view.findViewById(R.id.k);
        }
    }
}
