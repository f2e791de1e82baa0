/*
 * Lets the user pick a launchable app, hands that app's launch intent to the preference fragment
 * nested in the entry picker, and closes the screen. Utils.loadLaunchableApps delivers apps
 * through onResult into allItems. PaginationHelper cuts allItems into pages of 15, which are
 * appended to loadedItems. The adapter shares loadedItems by reference, so every append must be
 * followed by notifyItemRangeInserted. onAnimationEnded starts page 1 only while nothing is shown,
 * and onResult starts it only once animationEnd is set. After that, downward scrolling near the
 * end pulls further pages, and the loading flag keeps a second request from being queued while one
 * is pending.
 */
package com.miui.touchassistant.fragment;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.BaseFragment;
import com.miui.touchassistant.R;
import com.miui.touchassistant.entries.Entries;
import com.miui.touchassistant.helper.CustomFragemtResultListener;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.Callback;
import com.miui.touchassistant.util.LoadIconTask;
import com.miui.touchassistant.util.LogTag;
import com.miui.touchassistant.util.PaginationHelper;
import com.miui.touchassistant.util.Utils;
import com.miui.touchassistant.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import recycler.BaseListAdapter;
import recycler.ListItemDecoration;

public class AppPickerFragment extends BaseFragment implements Callback<List<ResolveInfo>> {
    private AppPickerAdapter adapter;
    protected BaseRecyclerView recyclerView;
    private CustomFragemtResultListener resultListener;
    private String sourceEntry;
    /**
     * The rows currently shown, and the same list the adapter reads. It should only grow through
     * loadNextPage, which reports the inserted range.
     */
    private List<ResolveInfo> loadedItems = new ArrayList<>();
    /**
     * Every app reported by onResult, and the list that paginationHelper slices pages from.
     */
    private List<ResolveInfo> allItems = new ArrayList<>();
    /**
     * One-based index of the last page appended. The restart methods reset it to 1 without
     * clearing loadedItems, so callers only restart while loadedItems is empty.
     */
    private int currentPage = 1;
    private PaginationHelper paginationHelper;
    /**
     * Set when a page load is requested and cleared when loadNextPage finishes. The scroll
     * listener checks it so that fast scrolling does not post several loads.
     */
    private boolean loading = false;
    /**
     * True once the entry animation has ended. After recreation it is restored as true from saved
     * state, so onResult loads directly instead of waiting for an animation.
     */
    private boolean animationEnd;
    private View rootView;

    /**
     * Builds an explicit intent that names the picked activity's package and class. This intent is
     * what the result listener receives.
     */
    private Intent buildLaunchIntent(ResolveInfo app) {
        ActivityInfo info = app.activityInfo;
        ComponentName name = new ComponentName(info.packageName, info.name);
        return new Intent().setComponent(name);
    }

    /**
     * Setting loading before the load blocks the scroll listener until loadNextPage clears the
     * flag again.
     */
    private void restartLoading() {
        this.loading = true;
        this.currentPage = 1;
        loadNextPage();
    }

    /**
     * Same steps as restartLoading, used when the app list arrives after the animation has already
     * ended.
     */
    private void restartLoadingFromResult() {
        this.loading = true;
        this.currentPage = 1;
        loadNextPage();
    }

    /**
     * Reports the pick with request code 1 only if findResultListener found a listener. The back
     * stack is popped either way, so without a listener the screen still closes but the choice is
     * lost.
     */
    private void onAppPicked(ResolveInfo app) {
        if (this.resultListener != null) {
            this.resultListener.onFragmentResult(1, buildLaunchIntent(app));
        }
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Hides view o and appends page currentPage of allItems. For example, with 15 rows shown and a
     * full next page, oldCount is 15 and positions 15 to 29 are reported as inserted.
     */
    private void loadNextPage() {
        rootView.findViewById(R.id.o).setVisibility(View.GONE);
        List<ResolveInfo> page = paginationHelper.getPage(this.currentPage);
        int oldCount = this.loadedItems.size();
        this.loadedItems.addAll(page);
        LogTag.logVerbose("AppPickerFragment  loadNextPage ResolveInfo size: " + this.loadedItems.size());
        // The range starts at the old size because the new rows went on the end of the list.
        this.adapter.notifyItemRangeInserted(oldCount, page.size());
        this.loading = false;
    }

    /**
     * Stores the entry name under "source_entry", which onInflateView reads back with
     * getArguments. A fragment made without this argument bundle would fail there.
     */
    public static AppPickerFragment newInstance(String sourceEntryName) {
        AppPickerFragment fragment = new AppPickerFragment();
        Bundle args = new Bundle();
        args.putString("source_entry", sourceEntryName);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView() {
        // Row clicks are routed back through the Callback to onAppPicked.
        this.adapter = new AppPickerAdapter(requireActivity(), this.loadedItems, this.sourceEntry, info -> onAppPicked(info));
        RecyclerView listView = (BaseRecyclerView) rootView.findViewById(android.R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Load the next page when the list is scrolled down close to its end
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll (positive dy) can reveal new rows, so upward and zero
                // movement are ignored.
                if (dy <= 0) {
                    return;
                }
                if (loading) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads when the last visible row is within 3 of the end and more apps remain.
                // With 30 rows and 40 apps, seeing position 27 triggers (27 >= 27 and 2*15 = 30 <
                // 40). With exactly 30 apps, 30 < 30 fails and loading stops.
                if (layoutManager.findLastVisibleItemPosition() >= (adapter.getItemCount() - 3) && (currentPage * 15) < allItems.size()) {
                    // Set before the post, so scroll events arriving before the posted load runs
                    // return early.
                    loading = true;
                    // The page change is deferred to a later message-loop pass, so the adapter is
                    // not changed from inside RecyclerView's own scroll callback.
                    recyclerView.post(() -> {
                        currentPage += 1;
                        loadNextPage();
                    });
                }
            }
        });
        listView.addItemDecoration(new ListItemDecoration(getActivity()));
        listView.setAdapter(adapter);
        adapter.initialize();
    }

    /**
     * Sets the bottom padding to Utils.getBottomInset plus listBottomPadding and keeps the other
     * three sides. Does nothing when the view or activity is missing.
     */
    private void applyBottomPadding() {
        if (recyclerView != null && getActivity() != null) {
            int bottomInset = Utils.getBottomInset(getActivity()) + getResources().getDimensionPixelSize(R.dimen.listBottomPadding);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomInset);
        }
    }

    /**
     * Searches two levels: first the EntryPickerFragment tagged with its simple class name in the
     * activity's manager, then the EntryPickerPreferenceFragment tagged the same way in that
     * fragment's child manager. If either is absent, resultListener stays null.
     */
    private void findResultListener() {
        if (getActivity() == null) {
            return;
        }

        EntryPickerFragment pickerFragment = (EntryPickerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(EntryPickerFragment.class.getSimpleName());
        if (pickerFragment == null) {
            return;
        }

        EntryPickerPreferenceFragment preferenceFragment = (EntryPickerPreferenceFragment) pickerFragment.getChildFragmentManager().findFragmentByTag(EntryPickerPreferenceFragment.class.getSimpleName());
        if (preferenceFragment == null) {
            return;
        }

        this.resultListener = preferenceFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Always saves true, so a recreated fragment treats its entry animation as already
        // finished.
        saveInstanceState.putBoolean("isFragmentAnimationEnd", true);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            this.animationEnd = savedInstanceState.getBoolean("isFragmentAnimationEnd");
        }
        // Done here, when the fragment has its activity, so the listener is known before any row
        // can be clicked.
        findResultListener();
    }

    @Override
    protected void onAnimationEnded(Animator animation) {
        super.onAnimationEnded(animation);
        // Starts page 1 only on the first animation end, and only if no rows were loaded
        // meanwhile. The post runs it after the current frame.
        if (!this.animationEnd && this.loadedItems.isEmpty()) {
            recyclerView.post(() -> restartLoading());
        }
        this.animationEnd = true;
    }

    /**
     * Order matters: paginationHelper must wrap allItems and the adapter must exist before the app
     * load starts, because onResult uses both.
     */
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onInflateView(inflater, container, savedInstanceState);
        getActionBar().setTitle(R.string.c);
        rootView = inflater.inflate(R.layout.a, null);
        this.recyclerView = rootView.findViewById(android.R.id.list);
        paginationHelper = new PaginationHelper(this.allItems, 15);
        setRecyclerView(this.recyclerView);
        setupRecyclerView();
        Utils.loadLaunchableApps(requireActivity(), this, false);
        this.sourceEntry = getArguments().getString("source_entry");
        applyBottomPadding();
        return rootView;
    }

    @Override
    public void onResult(List<ResolveInfo> data) {
        if (getActivity() == null) {
            return;
        }

        LogTag.logVerbose("AppPickerFragment  onResult ResolveInfo size: " + (data == null ? 0 : data.size()));
        this.allItems.addAll(data);
        if (!this.animationEnd) {
            return;
        }

        if (this.loadedItems.isEmpty()) {
            recyclerView.post(() -> restartLoadingFromResult());
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public View checkBox;
        public TextView title;

        public AppViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.l);
            this.icon = view.findViewById(R.id.k);
            this.checkBox = view.findViewById(android.R.id.checkbox);
        }
    }

    /**
     * Adapter over the fragment's loadedItems. Clicks go to the callback, and apps whose package
     * is already in the saved entries are shown but cannot be picked.
     */
    private static class AppPickerAdapter extends BaseListAdapter {
        private Context context;
        private String sourceEntry;
        private List<ResolveInfo> items;
        private Callback<ResolveInfo> callback;
        private List<String> selectedPackages = new ArrayList<>();

        public AppPickerAdapter(Context context, List<ResolveInfo> items, String sourceEntry, Callback<ResolveInfo> callback) {
            this.context = context;
            this.sourceEntry = sourceEntry;
            this.items = items;
            this.callback = callback;

            // Each entry that Entries treats as an activity entry and converts to a non-null
            // ComponentName adds its package. Matching is by package, so every activity from an
            // already used package is marked.
            List<String> entries = AssistantSettings.getEntries(context);
            for (String entry : entries) {
                if (Entries.isActivityEntry(entry)) {
                    ComponentName name = Entries.toComponentName(entry);
                    if (name != null) {
                        selectedPackages.add(name.getPackageName());
                    }
                }
            }
        }

        private void onItemClick(int position, View view) {
            callback.onResult(getItem(position));
        }

        public int getItemGroup(int position) {
            return 0;
        }

        public void onInitialize() {
        }

        public ResolveInfo getItem(int index) {
            return this.items.get(index);
        }

        /**
         * Binds the label and click handler, then loads the icon asynchronously through
         * LoadIconTask. A package found in selectedPackages shows the checkbox view and disables
         * the row.
         */
        public void bindItem(AppViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            String packageName = getItem(position).activityInfo.packageName;
            holder.title.setText(getItem(position).loadLabel(context.getPackageManager()));
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
            new LoadIconTask(holder.icon, context.getPackageManager()).execute(getItem(position));

            boolean alreadySelected = selectedPackages.contains(packageName);
            holder.checkBox.setVisibility(alreadySelected ? View.VISIBLE : View.GONE);
            holder.itemView.setEnabled(!alreadySelected);
        }

        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e, parent, false);
            return new AppViewHolder(view);
        }

        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Ids are simply positions. They stay tied to the same app only because rows are only ever
         * appended.
         */
        public long getItemId(int index) {
            return index;
        }

        /**
         * RecyclerView's binding entry point. bindItem first runs the base class's own
         * onBindViewHolder through super, then fills the row.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppViewHolder) holder, position);
        }
    }
}
