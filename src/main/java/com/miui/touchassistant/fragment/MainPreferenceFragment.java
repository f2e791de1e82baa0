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

/**
 * Settings screen for the touch assistant. Each option is read back from AssistantSettings by
 * refreshPreferenceStates, and broadcasts and settings observers call it again when the values
 * change elsewhere.
 */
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
     * Asks CoreService to reload as the current user, so it picks up the restored defaults, then
     * records the restore event.
     */
    private void onRestoreConfirmed(DialogInterface dialog, int which) {
        CompatUtils.startServiceAsCurrentUser(h0(), new Intent("com.miui.touchassistant.RELOAD").setClass(h0().getApplicationContext(), CoreService.class));

        StatHelper.recordCountEvent("restored_settings");
    }

    public static MainPreferenceFragment newInstance() {
        return new MainPreferenceFragment();
    }

    /**
     * Button listeners are set here, not in the builder, so the same wiring can be reattached to a
     * dialog the fragment manager re-creates.
     */
    private void setupRestoreDialog(SimpleDialogFragment dialog) {
        dialog.setPositiveButton(android.R.string.ok, (di, i) -> onRestoreConfirmed(di, i));
        dialog.setNegativeButton(android.R.string.cancel, null);
    }



    /**
     * Does nothing when there is no context, so a late broadcast or observer callback cannot touch
     * preferences.
     */
    private void refreshPreferenceStates() {
        Context context = h0();
        if (context == null) {
            return;
        }
        // Checked on every refresh because the accessibility-services observer calls this when
        // TalkBack is switched on or off.
        if (Utils.isTalkBackEnabled(context)) {
            enabledPreference.u0(false);
        } else {
            enabledPreference.u0(true);
        }
        enabledPreference.setChecked(AssistantSettings.isEnabled(context));
        enabledPreference.C0(this);

        motionBehaviorPreference.j1(AssistantSettings.getMotionBehavior(context));
        motionBehaviorPreference.C0(this);
        hideWhenFullscreenPreference.setChecked(AssistantSettings.isHideWhenFullscreen(context));
        hideWhenFullscreenPreference.C0(this);
        autoHidePreference.setChecked(AssistantSettings.isAutoHideEnabled(context));
        autoHidePreference.C0(this);

        // Follows the stored value, not the checkbox, so a value of zero or below leaves restore
        // and the setting category off.
        int enabledValue = AssistantSettings.getEnabledValue(context);
        setRestoreAndCategoryEnabled(enabledValue > 0);
    }

    @Override 
    public boolean onPreferenceClick(Preference preference) {
        if ("restore_to_default".equals(preference.u())) {
            SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1).setTitle(I0(R.string.restore_dialog_title)).setCancelable(true).setMessage(I0(R.string.restore_dialog_message)).create();
            setupRestoreDialog(dialog);
            // The tag "dialog" is what onCreatePreferences looks up to rewire the dialog after
            // recreation.
            p0().l().add(dialog, "dialog").commit();
            StatHelper.recordCountEvent("click_restore");
            return true;
        }
        if (TextUtils.equals(preference.u(), "edge_distance_entry")) {
            y2(new Intent(h0(), EdgeSettingsActivity.class));
            return true;
        } else if (TextUtils.equals(preference.u(), "privacy_settings")) {
            y2(new Intent(h0(), PrivacySettingsActivity.class));
            return true;
        } else if (TextUtils.equals(preference.u(), "function_settings")) {
            // When a0() is null nothing is opened, but the click still counts as handled.
            if (a0() != null) {
                Utils.addFragmentWithAnimation(f2().B(), android.R.id.content, new EntriesFragment(), EntriesFragment.class.getSimpleName());
            }
            return true;
        } else if (TextUtils.equals(preference.u(), "auto_hide")) {
            if (a0() != null) {
                Utils.addFragmentWithAnimation(f2().B(), android.R.id.content, new AutoHideFragment(), AutoHideFragment.class.getSimpleName());
            }
            return true;
        }
        return false;
    }

    @Override 
    public void B1() {
        super.B1();
    }

    @Override 
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        G2().q("settings");
        T2(R.xml.main_settings,rootKey);
        PreferenceGroup preferenceScreen = H2();
        enabledPreference = (CheckBoxPreference) preferenceScreen.S0("enabled");
        motionBehaviorPreference = (DropDownPreference) preferenceScreen.S0("motion_behavior");
        hideWhenFullscreenPreference = (CheckBoxPreference) preferenceScreen.S0("hide_when_fullscreen");
        autoHidePreference = (CheckBoxPreference) preferenceScreen.S0("three_seconds_auto_hide");
        // The 3 fills the seconds in the summary and matches the "three_seconds_auto_hide" key.
        String autoHideDesc = h0().getString(R.string.auto_hide_summary, 3);
        autoHidePreference.I0(autoHideDesc);
        preferenceScreen.S0("edge_distance_entry").D0(this);
        preferenceScreen.S0("function_settings").D0(this);
        preferenceScreen.S0("auto_hide").D0(this);
        preferenceScreen.S0("restore_to_default").D0(this);
        // International builds drop the privacy entry, so the "privacy_settings" click branch only
        // runs on other builds.
        if (Utils.isInternationalBuild()) {
            preferenceScreen.b1("privacy_settings");
        } else {
            preferenceScreen.S0("privacy_settings").D0(this);
        }
        // May be null, which is why setRestoreAndCategoryEnabled checks before using it.
        settingCategory = J("category_setting");
        othersCategory = J("category_others");


        // Loads the initial state before the receivers and observers can trigger a refresh.
        refreshPreferenceStates();
        // Exported, but only senders holding the named permission are delivered. Each registration
        // here must be matched in l1.
        h0().registerReceiver(mRestoredReceiver, new IntentFilter("miui.action.TOUCHASSISTANT_RESTORED_COMPLETED"), "com.miui.touchassistant.permission.RESTORE_DATA", null, Context.RECEIVER_EXPORTED);
        h0().registerReceiver(aiActionReceiver, new IntentFilter("miui.action.TOUCHASSISTANT_AI_ACTION_COMPLETED"), "com.miui.touchassistant.permission.XIAOAi_AI_ACTION", null,  Context.RECEIVER_EXPORTED);
        // A non-null bundle means the fragment was recreated, and a restore dialog left open has
        // lost its listeners.
        if (bundle != null) {
            SimpleDialogFragment dialog = (SimpleDialogFragment) p0().g0("dialog");
            if (dialog != null) {
                setupRestoreDialog(dialog);
            }
        }

        // The Handler is created on this thread, so onChange runs on this thread and may update
        // preferences.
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

        h0().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false, accessibilityServicesObserver);

        // Passing false means only this exact setting URI is observed, not descendants.
        h0().getContentResolver().registerContentObserver(Settings.System.getUriFor("touch_assistant_enabled"),  false, touchAssistantEnabledObserver);
    }

    @Override 
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = super.onCreateRecyclerView(inflater, container, savedInstanceState);
        if (recyclerView != null) {
            recyclerView.e1(scrollListener);
            recyclerView.k(scrollListener);
            // Accessibility traversal reaches the list only after the anchor view.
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
     * Called with the checkbox's new value from onPreferenceChange and with the stored value from
     * refreshPreferenceStates.
     */
    public void setRestoreAndCategoryEnabled(boolean enabled) {
        H2().S0("restore_to_default").u0(enabled);
        if (settingCategory != null) {
            settingCategory.u0(enabled);
        }
    }

    private RecyclerView recyclerView;
    private long lastScrollTime;
    private ContentObserver accessibilityServicesObserver;
    private ContentObserver touchAssistantEnabledObserver;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override 
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            // 0 is SCROLL_STATE_IDLE, so this records the moment scrolling stopped.
            if (state == 0) {
                lastScrollTime = System.currentTimeMillis();
            }
        }
    };

    public boolean isPageScrolling() {
        // True for 500 ms after the list settles. For example, it stops at 10,000 ms, is true at
        // 10,300 and false at 10,600. It is false before any scroll, since the time starts at 0.
        boolean isScrolling = System.currentTimeMillis() - lastScrollTime < 500;
        LogTag.logWithTag(TAG, "isPageScrolling => " + isScrolling + ", actual Rv ScrollState: " + (recyclerView != null ? Integer.valueOf(recyclerView.getScrollState()) : "mRV is NULL"));
        return isScrolling;
    }

    @Override 
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == enabledPreference) {
            boolean enable = ((Boolean) newValue).booleanValue();
            // Updates the dependent items before the setting is written, so the UI follows the
            // toggle right away.
            setRestoreAndCategoryEnabled(enable);
            if (enable) {
                Intent intent = new Intent(h0(), CoreService.class);
                intent.setAction("com.miui.touchassistant.SHOW_FLOATING_WINDOW");
                CompatUtils.startServiceAsCurrentUser(h0(), intent);
                StatHelper.recordCountEvent("enable_touchassistant");
            } else {
                StatHelper.recordCountEvent("disable_touchassistant");
            }
            if (TextUtils.equals(Build.MODEL, "MIX")) {
                StatHelper.recordCountEvent(enable ? "enabl_touchassistant_in_mix" : "disable_touchassistant_in_mix");
            }
            AssistantSettings.setEnabled(h0(), enable);
            LogTag.logVerbose("EnabledPreference onPreferenceChange and enable is " + enable);
            // Returning true lets the checkbox keep the new value.
            return true;
        } else if (preference == hideWhenFullscreenPreference) {
            boolean hide = ((Boolean) newValue).booleanValue();
            AssistantSettings.setHideWhenFullscreen(h0(), hide);
            return true;
        } else if (preference == motionBehaviorPreference) {
            // Without a context nothing is saved, yet the change is still accepted.
            if (h0() != null) {
                String newMotionBehavior = (String) newValue;
                AssistantSettings.setMotionBehavior(h0(), newMotionBehavior);
                StatHelper.recordMotionBehavior(newMotionBehavior);
            }
            return true;
        } else if (preference != autoHidePreference) {
            // Changes from any other preference are rejected.
            return false;
        } else {
            boolean autoHide = ((Boolean) newValue).booleanValue();
            AssistantSettings.setAutoHideEnabled(h0(), autoHide);

            return true;
        }
    }


    /**
     * Releases everything onCreatePreferences registered. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override 
    public void l1() {
        super.l1();
        h0().getContentResolver().unregisterContentObserver(touchAssistantEnabledObserver);
        h0().unregisterReceiver(mRestoredReceiver);
        h0().unregisterReceiver(aiActionReceiver);
        h0().getContentResolver().unregisterContentObserver(accessibilityServicesObserver);
        if (recyclerView != null) {
            recyclerView.e1(scrollListener);
        }
    }
}
