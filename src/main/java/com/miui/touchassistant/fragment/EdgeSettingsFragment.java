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

/**
 * A stored distance of -1 means default mode. Custom mode stores the seek bar value.
 */
public class EdgeSettingsFragment extends BasePreferenceFragment implements Preference.c_2, Preference.d_2 {
    private RadioButtonPreference defaultModePref;
    private RadioButtonPreference customModePref;
    private SeekBarPreference distancePref;
    private RecyclerView recyclerView;
    /**
     * Sends the cancel action through the app context, so it doesn't depend on this fragment still
     * being attached.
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

    private boolean onEdgeDistanceChanged(Preference preference, Object value) {
        AssistantSettings.setEdgeDistance(h0(), (Integer) value);
        return true;
    }

    public static EdgeSettingsFragment newInstance() {
        return new EdgeSettingsFragment();
    }

    /**
     * Default mode stores -1, which is read back as a negative distance. Custom mode stores the
     * seek bar's current value at once.
     */
    public boolean A(Preference preference) {
        switch(preference.u()) {
            case "edge_mode_default":
                distancePref.u0(false);
                AssistantSettings.setEdgeDistance(h0(), -1);
                break;
            case "edge_mode_custom":
                distancePref.u0(true);
                AssistantSettings.setEdgeDistance(h0(), distancePref.Q0());
                break;
        }

        return true;
    }

    @Override
    public void B1() {
        super.B1();

        // A queued cancel is withdrawn first so it can't arrive after the enter action.
        handler.removeMessages(1000);
        Intent intent = new Intent(h0(), CoreService.class);
        intent.setAction("com.miui.touchassistant.ACTION_ENTER_SET_EDGE_MODE");
        CompatUtils.startServiceAsCurrentUser(h0(), intent);
    }

    public void L2(Bundle savedInstanceState, String rootKey) {
        G2().q("settings");
        T2(R.xml.a, rootKey);

        PreferenceGroup root = H2();
        // A negative value selects default mode, and the seek bar then starts at 0.
        int distance = AssistantSettings.getEdgeDistance(h0());
        this.defaultModePref = (RadioButtonPreference) root.S0("edge_mode_default");
        this.defaultModePref.setChecked(distance < 0);

        this.customModePref = (RadioButtonPreference) root.S0("edge_mode_custom");
        this.customModePref.setChecked(distance >= 0);

        this.distancePref = (SeekBarPreference) root.S0("edge_distance");
        if (distance < 0) {
            this.distancePref.J0(false);
        }

        this.distancePref.R0(100);
        this.distancePref.T0((distance >= 0) ? distance : 0);

        defaultModePref.D0(this);
        customModePref.D0(this);
        distancePref.C0((preference, value) -> onEdgeDistanceChanged(preference, value));
    }

    public RecyclerView M2(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        this.recyclerView = super.M2(inflater, parent, state);
        setRecyclerView(recyclerView);
        return recyclerView;
    }

    public boolean g(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public void l1() {
        super.l1();
        if (this.handler != null) {
            this.handler.removeMessages(1000);
            this.handler = null;
        }
    }

    @Override
    public void w1() {
        super.w1();
        // Queued rather than sent directly, so B1 can still withdraw it if it runs before the
        // handler does.
        this.handler.sendEmptyMessage(1000);
    }
}
