/*
 * Builds its screen in code: a first row for picking an app, then one row for each selectable
 * function not already in the entries list, all non-persistent and clicked through this fragment.
 * A function row writes its key into slot index at once. The app row opens AppPickerFragment, and
 * its result is written the same way. setEntry then closes the picker, finishing the activity when
 * the picker stands alone, or else popping it off the back stack.
 */
package com.miui.touchassistant.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.miui.touchassistant.BasePreferenceFragment;
import com.miui.touchassistant.EntryPickerActivity;
import com.miui.touchassistant.R;
import com.miui.touchassistant.entries.EntryInfo;
import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.helper.CustomFragemtResultListener;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.Utils;

import java.util.List;

/**
 * Lists what can go in the entry slot "index": an app, or a toggle or fixed function that can be
 * selected and is in no slot yet. A choice replaces the slot and closes the picker; the app choice
 * goes through AppPickerFragment, which reports back through onFragmentResult.
 */
public class EntryPickerPreferenceFragment extends BasePreferenceFragment
        implements CustomFragemtResultListener, Preference.OnPreferenceClickListener {
    private static final String KEY_APP = "app";
    /**
     * The position in the AssistantSettings entries list that a choice replaces; it must be a
     * valid index there, because setEntry sets that position.
     */
    private int index;

    public static EntryPickerPreferenceFragment newInstance(int index) {
        EntryPickerPreferenceFragment fragment = new EntryPickerPreferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A missing argument falls back to slot 0.
        index = getArguments().getInt("index", 0);
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        screen.addPreference(createPreference(context, KEY_APP, getString(R.string.c), null));
        List<String> entries = AssistantSettings.getEntries(context);
        for (EntryInfo info : EntryManager.getFunctionEntries()) {
            // The slot's own current function is in entries too, so it is left out as well; a
            // function cannot be placed in two slots from here.
            if (info.isSelectable() && !entries.contains(info.getEntryKey())) {
                screen.addPreference(createPreference(context, info.getEntryKey(),
                        info.getTitle(context), info.getIcon(context)));
            }
        }
        setPreferenceScreen(screen);
    }

    private Preference createPreference(Context context, String key, String title, Drawable icon) {
        Preference preference = new Preference(context);
        preference.setKey(key);
        // The rows only react to clicks and store nothing under their keys.
        preference.setPersistent(false);
        preference.setTitle(title);
        preference.setIcon(icon);
        preference.setOnPreferenceClickListener(this);
        return preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (KEY_APP.equals(preference.getKey())) {
            // The slot's current key is handed to AppPickerFragment along with the request.
            String entry = AssistantSettings.getEntries(requireContext()).get(index);
            Utils.addFragmentWithAnimation(requireActivity().getSupportFragmentManager(),
                    android.R.id.content, AppPickerFragment.newInstance(entry),
                    AppPickerFragment.class.getSimpleName());
        } else {
            setEntry(preference.getKey());
        }
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * AppPickerFragment reports the picked app with result code 1 and an Intent naming its
     * component.
     */
    @Override
    public void onFragmentResult(int resultCode, Intent resultData) {
        if (resultCode == 1 && resultData != null && resultData.getComponent() != null) {
            // Flattening gives the package/class key that Entries reads back with
            // unflattenFromString.
            setEntry(resultData.getComponent().flattenToString());
        }
    }

    private void setEntry(String key) {
        // Once the fragment is detached there is no activity to read settings with or to close, so
        // the choice is dropped.
        if (getActivity() == null) {
            return;
        }
        // The list is read fresh and written back whole. For example, with entries [toggle_lock,
        // toggle_wifi], index 1 and key toggle_rotate, the list becomes [toggle_lock,
        // toggle_rotate].
        List<String> entries = AssistantSettings.getEntries(getActivity());
        entries.set(index, key);
        AssistantSettings.setEntries(getActivity(), entries);
        // Closes the picker: out of EntryPickerActivity, or back to the entries page.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // An empty back stack leaves nothing to pop back to, so finishing the activity is the only
        // way out.
        if (getActivity() instanceof EntryPickerActivity || fragmentManager.getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            fragmentManager.popBackStack();
        }
    }
}
