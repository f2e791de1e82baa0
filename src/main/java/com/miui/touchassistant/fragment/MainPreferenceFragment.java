/*
 * Builds the main settings screen of the touch assistant, binding its preferences to values read
 * from and written through AssistantSettings. refreshPreferenceStates copies the stored values
 * into the widgets and is rerun whenever a restore or action broadcast arrives or the observed
 * system settings change. User edits come back through onPreferenceChange, which writes each value
 * and, for the master switch, starts the service and enables or disables dependent entries.
 * Receivers and content observers registered in onCreatePreferences are released in onDestroy, and
 * a scroll listener records when the list last settled so isPageScrolling can report it.
 */
package com.miui.touchassistant.fragment;

import app.res.ViewIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.BasePreferenceFragment;
import com.miui.touchassistant.CoreService;
import com.miui.touchassistant.EdgeSettingsActivity;
import com.miui.touchassistant.PrivacySettingsActivity;
import com.miui.touchassistant.R;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.stat.StatHelper;
import com.miui.touchassistant.util.CompatUtils;
import com.miui.touchassistant.util.LogTag;
import com.miui.touchassistant.util.Utils;
import com.miui.touchassistant.view.SimpleDialogFragment;

import miuix.preference.DropDownPreference;

public class MainPreferenceFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = MainPreferenceFragment.class.getSimpleName();


    private Preference settingCategory;
    private Preference othersCategory;

    /**
     * mRestoredReceiver用来监听设置恢复完成的广播，收到后刷新各选项的状态
     */
    private BroadcastReceiver mRestoredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPreferenceStates();
        }
    };

    /**
     * Monitors completed AI actions of the touch assistant and refreshes the preference states.
     */
    private BroadcastReceiver aiActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPreferenceStates();
        }
    };



    /**
     * The dialog and button index are ignored; confirming only asks CoreService, as the current
     * user, to handle the reload action.
     */
    private void onRestoreConfirmed(DialogInterface dialog, int which) {
        CompatUtils.startServiceAsCurrentUser(getContext(), new Intent("com.miui.touchassistant.RELOAD").setClass(getContext().getApplicationContext(), CoreService.class));

        StatHelper.recordCountEvent("restored_settings");
    }

    public static MainPreferenceFragment newInstance() {
        return new MainPreferenceFragment();
    }

    /**
     * Used both for a newly built dialog and for one the fragment manager brings back after
     * recreation, so the buttons call into the current fragment instance.
     */
    private void setupRestoreDialog(SimpleDialogFragment dialog) {
        dialog.setPositiveButton(android.R.string.ok, (di, i) -> onRestoreConfirmed(di, i));
        dialog.setNegativeButton(android.R.string.cancel, null);
    }



    /**
     * Shared refresh path for setup, both broadcast receivers and both content observers; the null
     * check covers callbacks that arrive while the fragment has no context.
     */
    private void refreshPreferenceStates() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The master switch is greyed out while TalkBack is on, but its checked state still
        // follows the stored setting.
        enabledPreference.setEnabled(!Utils.isTalkBackEnabled(context));
        enabledPreference.setChecked(AssistantSettings.isEnabled(context));
        enabledPreference.setOnPreferenceChangeListener(this);

        motionBehaviorPreference.setValue(AssistantSettings.getMotionBehavior(context));
        motionBehaviorPreference.setOnPreferenceChangeListener(this);
        hideWhenFullscreenPreference.setChecked(AssistantSettings.isHideWhenFullscreen(context));
        hideWhenFullscreenPreference.setOnPreferenceChangeListener(this);
        autoHidePreference.setChecked(AssistantSettings.isAutoHideEnabled(context));
        autoHidePreference.setOnPreferenceChangeListener(this);

        // Any stored value above zero counts as on, so 1 enables the restore entry and settings
        // category and 0 disables them.
        int enabledValue = AssistantSettings.getEnabledValue(context);
        setRestoreAndCategoryEnabled(enabledValue > 0);
    }

    @Override 
    public boolean onPreferenceClick(Preference preference) {
        // The tag "dialog" must match the lookup in onCreatePreferences, or a recreated dialog
        // would keep no button listeners.
        if ("restore_to_default".equals(preference.getKey())) {
            SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1).setTitle(getString(R.string.restore_dialog_title)).setCancelable(true).setMessage(getString(R.string.restore_dialog_message)).create();
            setupRestoreDialog(dialog);
            getParentFragmentManager().beginTransaction().add(dialog, "dialog").commit();
            StatHelper.recordCountEvent("click_restore");
            return true;
        }
        if (TextUtils.equals(preference.getKey(), "edge_distance_entry")) {
            startActivity(new Intent(getContext(), EdgeSettingsActivity.class));
            return true;
        } else if (TextUtils.equals(preference.getKey(), "privacy_settings")) {
            startActivity(new Intent(getContext(), PrivacySettingsActivity.class));
            return true;
        } else if (TextUtils.equals(preference.getKey(), "function_settings")) {
            // When getActivity() is null nothing is opened, but the click still counts as handled.
            if (getActivity() != null) {
                Utils.addFragmentWithAnimation(requireActivity().getSupportFragmentManager(), android.R.id.content, new EntriesFragment(), EntriesFragment.class.getSimpleName());
            }
            return true;
        } else if (TextUtils.equals(preference.getKey(), "auto_hide")) {
            if (getActivity() != null) {
                Utils.addFragmentWithAnimation(requireActivity().getSupportFragmentManager(), android.R.id.content, new AutoHideFragment(), AutoHideFragment.class.getSimpleName());
            }
            return true;
        }
        // Unknown keys return false so the default click handling still runs.
        return false;
    }

    @Override 
    public void onResume() {
        super.onResume();
    }

    @Override 
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Must run before the XML is inflated so the inflated preferences use the "settings" file
        // rather than the default one.
        getPreferenceManager().setSharedPreferencesName("settings");
        setPreferencesFromResource(R.xml.main_settings,rootKey);
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        enabledPreference = preferenceScreen.findPreference("enabled");
        motionBehaviorPreference = preferenceScreen.findPreference("motion_behavior");
        hideWhenFullscreenPreference = preferenceScreen.findPreference("hide_when_fullscreen");
        autoHidePreference = preferenceScreen.findPreference("three_seconds_auto_hide");
        // Fills the number of seconds, 3, into the summary format string.
        String autoHideDesc = getContext().getString(R.string.auto_hide_summary, 3);
        autoHidePreference.setSummary(autoHideDesc);
        preferenceScreen.findPreference("edge_distance_entry").setOnPreferenceClickListener(this);
        preferenceScreen.findPreference("function_settings").setOnPreferenceClickListener(this);
        preferenceScreen.findPreference("auto_hide").setOnPreferenceClickListener(this);
        preferenceScreen.findPreference("restore_to_default").setOnPreferenceClickListener(this);
        // On international builds the privacy entry is removed entirely, so no listener is
        // attached to it.
        if (Utils.isInternationalBuild()) {
            preferenceScreen.removePreferenceRecursively("privacy_settings");
        } else {
            preferenceScreen.findPreference("privacy_settings").setOnPreferenceClickListener(this);
        }
        settingCategory = findPreference("category_setting");
        othersCategory = findPreference("category_others");


        // Runs before the observers are created, so the first state comes from this direct call.
        refreshPreferenceStates();
        // Exported, but only senders holding the named permission are delivered. Each registration
        // here must be matched in onDestroy.
        getContext().registerReceiver(mRestoredReceiver, new IntentFilter("miui.action.TOUCHASSISTANT_RESTORED_COMPLETED"), "com.miui.touchassistant.permission.RESTORE_DATA", null, Context.RECEIVER_EXPORTED);
        getContext().registerReceiver(aiActionReceiver, new IntentFilter("miui.action.TOUCHASSISTANT_AI_ACTION_COMPLETED"), "com.miui.touchassistant.permission.XIAOAi_AI_ACTION", null,  Context.RECEIVER_EXPORTED);
        // A non-null bundle means the fragment is being recreated and a restore dialog may still
        // be showing.
        if (bundle != null) {
            SimpleDialogFragment dialog = (SimpleDialogFragment) getParentFragmentManager().findFragmentByTag("dialog");
            if (dialog != null) {
                setupRestoreDialog(dialog);
            }
        }

        // A Handler built with no arguments uses the calling thread's looper, so onChange and the
        // refresh run on that thread.
        touchAssistantEnabledObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                refreshPreferenceStates();
            }
        };

        accessibilityServicesObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                refreshPreferenceStates();
            }
        };

        // Passing false means only changes to this exact setting URI are reported, not to URIs
        // below it.
        getContext().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false, accessibilityServicesObserver);

        getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("touch_assistant_enabled"),  false, touchAssistantEnabledObserver);
    }

    @Override 
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the list so isPageScrolling can read its scroll state and onDestroy can detach the
        // listener.
        recyclerView = super.onCreateRecyclerView(inflater, container, savedInstanceState);
        if (recyclerView != null) {
            // Removing before adding keeps a single copy of the listener if the view is created
            // again.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAccessibilityTraversalAfter(ViewIds.traversalAnchor);
        }
        setRecyclerView(recyclerView);
        return recyclerView;
    }





    private CheckBoxPreference enabledPreference;

    private DropDownPreference motionBehaviorPreference;
    private CheckBoxPreference hideWhenFullscreenPreference;
    private CheckBoxPreference autoHidePreference;

    /**
     * Only the restore entry and the settings category follow the switch; the others category is
     * left as it is.
     */
    public void setRestoreAndCategoryEnabled(boolean enabled) {
        getPreferenceScreen().findPreference("restore_to_default").setEnabled(enabled);
        if (settingCategory != null) {
            settingCategory.setEnabled(enabled);
        }
    }

    private RecyclerView recyclerView;
    private long lastScrollTime;
    private ContentObserver accessibilityServicesObserver;
    private ContentObserver touchAssistantEnabledObserver;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override 
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            // Records the moment scrolling stopped.
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                lastScrollTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Reports true for 500 ms after the list last became idle; for example settling at 10,000 ms
     * and calling at 10,300 gives 300 < 500, so true, while calling at 10,600 gives false. Before
     * any scroll lastScrollTime is 0, so the result is false.
     */
    public boolean isPageScrolling() {
        boolean isScrolling = System.currentTimeMillis() - lastScrollTime < 500;
        LogTag.logWithTag(TAG, "isPageScrolling => " + isScrolling + ", actual Rv ScrollState: " + (recyclerView != null ? Integer.valueOf(recyclerView.getScrollState()) : "mRV is NULL"));
        return isScrolling;
    }

    @Override 
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true from each known branch accepts the change, so the preference also stores
        // the new value itself.
        if (preference == enabledPreference) {
            boolean enable = ((Boolean) newValue).booleanValue();
            setRestoreAndCategoryEnabled(enable);
            // Enabling also asks CoreService to show the floating window at once; disabling only
            // records the event and stores 0.
            if (enable) {
                Intent intent = new Intent(getContext(), CoreService.class);
                intent.setAction("com.miui.touchassistant.SHOW_FLOATING_WINDOW");
                CompatUtils.startServiceAsCurrentUser(getContext(), intent);
                StatHelper.recordCountEvent("enable_touchassistant");
            } else {
                StatHelper.recordCountEvent("disable_touchassistant");
            }
            // One device model string gets an extra count event on top of the general one.
            if (TextUtils.equals(Build.MODEL, "MIX")) {
                StatHelper.recordCountEvent(enable ? "enabl_touchassistant_in_mix" : "disable_touchassistant_in_mix");
            }
            AssistantSettings.setEnabled(getContext(), enable ? 1 : 0);
            LogTag.logVerbose("EnabledPreference onPreferenceChange and enable is " + enable);
            return true;
        } else if (preference == hideWhenFullscreenPreference) {
            boolean hide = ((Boolean) newValue).booleanValue();
            AssistantSettings.setHideWhenFullscreen(getContext(), hide);
            return true;
        } else if (preference == motionBehaviorPreference) {
            // Without a context nothing is written, but the change is still accepted.
            if (getContext() != null) {
                String newMotionBehavior = (String) newValue;
                AssistantSettings.setMotionBehavior(getContext(), newMotionBehavior);
                StatHelper.recordMotionBehavior(newMotionBehavior);
            }
            return true;
        } else if (preference != autoHidePreference) {
            return false;
        } else {
            boolean autoHide = ((Boolean) newValue).booleanValue();
            AssistantSettings.setAutoHideEnabled(getContext(), autoHide);

            return true;
        }
    }


    @Override 
    public void onDestroy() {
        super.onDestroy();
        // Undoes all four registrations made in onCreatePreferences, whatever order they were made
        // in.
        getContext().getContentResolver().unregisterContentObserver(touchAssistantEnabledObserver);
        getContext().unregisterReceiver(mRestoredReceiver);
        getContext().unregisterReceiver(aiActionReceiver);
        getContext().getContentResolver().unregisterContentObserver(accessibilityServicesObserver);
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }
}
