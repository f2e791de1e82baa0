/*
 * Preference screen that stores one edge distance: default mode saves -1, custom mode saves the
 * slider value, which is capped at 100. Both radio states and the slider are read back from that
 * one number when the screen is built. onResume asks CoreService to enter its edge-setting mode,
 * and the handler later sends it the cancel action after onPause. Service requests go through
 * CompatUtils.startServiceAsCurrentUser.
 */
package com.miui.touchassistant.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.AssistantApp;
import com.miui.touchassistant.BasePreferenceFragment;
import com.miui.touchassistant.CoreService;
import com.miui.touchassistant.R;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.CompatUtils;

import miuix.preference.RadioButtonPreference;

public class EdgeSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private RadioButtonPreference defaultModePref;
    private RadioButtonPreference customModePref;
    private SeekBarPreference distancePref;
    private RecyclerView recyclerView;
    /**
     * Message 1000 sends the cancel action to CoreService. It uses the application context because
     * the message may be handled after this fragment's context is gone.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                Context context = AssistantApp.getAppContext();
                if (context == null) {
                    return;
                }

                Intent intent = new Intent(context, CoreService.class);
                intent.setAction("com.miui.touchassistant.ACTION_CANCEL_SET_EDGE_MODE");
                CompatUtils.startServiceAsCurrentUser(context, intent);
            }
        }
    };

    /**
     * Stores each new slider value at once. Returning true lets the preference keep the value.
     */
    private boolean onEdgeDistanceChanged(Preference preference, Object value) {
        AssistantSettings.setEdgeDistance(getContext(), (Integer) value);
        return true;
    }

    public static EdgeSettingsFragment newInstance() {
        return new EdgeSettingsFragment();
    }

    /**
     * Default mode disables the slider and stores -1. Custom mode enables it and stores the
     * slider's current value, so a value picked earlier comes back. Other keys change nothing, and
     * every click returns true.
     */
    public boolean onPreferenceClick(Preference preference) {
        switch(preference.getKey()) {
            case "edge_mode_default":
                distancePref.setEnabled(false);
                AssistantSettings.setEdgeDistance(getContext(), -1);
                break;
            case "edge_mode_custom":
                distancePref.setEnabled(true);
                AssistantSettings.setEdgeDistance(getContext(), distancePref.getValue());
                break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A cancel queued by a recent onPause is withdrawn before the enter request, so the
        // service is not told to leave the mode it just re-entered.
        handler.removeMessages(1000);
        Intent intent = new Intent(getContext(), CoreService.class);
        intent.setAction("com.miui.touchassistant.ACTION_ENTER_SET_EDGE_MODE");
        CompatUtils.startServiceAsCurrentUser(getContext(), intent);
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("settings");
        setPreferencesFromResource(R.xml.a, rootKey);

        PreferenceGroup root = getPreferenceScreen();
        // A negative value means default mode. For example, a stored -1 checks default and shows a
        // disabled slider at 0, while a stored 40 checks custom with the slider at 40.
        int distance = AssistantSettings.getEdgeDistance(getContext());
        this.defaultModePref = root.findPreference("edge_mode_default");
        this.defaultModePref.setChecked(distance < 0);

        this.customModePref = root.findPreference("edge_mode_custom");
        this.customModePref.setChecked(distance >= 0);

        this.distancePref = root.findPreference("edge_distance");
        if (distance < 0) {
            this.distancePref.setEnabled(false);
        }

        // The maximum is set before the value, because SeekBarPreference clamps setValue against
        // the current maximum.
        this.distancePref.setMax(100);
        this.distancePref.setValue((distance >= 0) ? distance : 0);

        defaultModePref.setOnPreferenceClickListener(this);
        customModePref.setOnPreferenceClickListener(this);
        distancePref.setOnPreferenceChangeListener((preference, value) -> onEdgeDistanceChanged(preference, value));
    }

    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // Keeps the list the base class creates and registers it through setRecyclerView.
        this.recyclerView = super.onCreateRecyclerView(inflater, parent, state);
        setRecyclerView(recyclerView);
        return recyclerView;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued cancel message and the handler reference.
        if (this.handler != null) {
            this.handler.removeMessages(1000);
            this.handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued rather than sent directly, so onResume can still withdraw it if it runs before the
        // handler does.
        this.handler.sendEmptyMessage(1000);
    }
}
