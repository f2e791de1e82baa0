/*
 * Shows the privacy screen, with one entry that opens the privacy policy in a browser and an
 * optional entry that opens the system permission editor for this package. Whether the second
 * entry exists is decided once, when the class loads, from the build type and from a metadata flag
 * read from another installed package. Both click actions catch any Throwable and only log it, so
 * a missing target leaves the screen as it was.
 */
package com.miui.touchassistant.fragment;

import app.res.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.touchassistant.AssistantApp;
import com.miui.touchassistant.BasePreferenceFragment;
import com.miui.touchassistant.R;
import com.miui.touchassistant.util.LogTag;

import java.util.Locale;

import miui.os.Build;

public class PrivacySettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private static final String TAG = PrivacySettingsFragment.class.getSimpleName();
    /**
     * Computed once at class initialisation from the application context, so a later change to the
     * other package's metadata has no effect until the process restarts.
     */
    public static final boolean supportPermissionDesc = !Build.IS_INTERNATIONAL_BUILD && supportsPermissionInstruction(AssistantApp.getAppContext());
    private RecyclerView recyclerView;

    public static PrivacySettingsFragment newInstance() {
        return new PrivacySettingsFragment();
    }

    /**
     * Limiting the intent to one package means only that package's editor can receive it, and the
     * extra names this app as the one to edit.
     */
    private void openPermissionDesc() {
        try {
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
            intent.putExtra("extra_pkgname", "com.miui.touchassistant");
            intent.setPackage("com.miui.securitycenter");
            startActivity(intent);
        } catch (Throwable e) {
            LogTag.logInfo("openPermissionDesc failed, " + e.toString());
        }
    }

    private void openPrivacyPolicy() {
        try {
            // The locale suffix joins language and country with an underscore, so language en and
            // country US give en_US.
            Uri uri = Uri.parse("https://privacy.vendor.example/all/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Throwable e) {
            LogTag.logInfo("openPrivacyPolicy failed, " + e.toString());
        }
    }

    /**
     * Any failure, such as the package not being installed, gives false, as do a null context and
     * missing metadata.
     */
    public static boolean supportsPermissionInstruction(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Without GET_META_DATA, metaData is not filled in.
            BaseBundle metaData = context.getPackageManager().getPackageInfo("com.lbe.security.miui", PackageManager.GET_META_DATA).applicationInfo.metaData;
            if (metaData == null) {
                return false;
            }
            // An absent key also counts as unsupported because the default is false.
            return metaData.getBoolean("miui.supportPermissionInstruction", false);
        } catch (Throwable e) {
            Log.e(TAG, "supportPermissionInstruction check failed: " + e.toString());
            return false;
        }
    }


    @Override 
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals("key_permission_desc")) {
            openPermissionDesc();
        } else if (key.equals("key_view_privacy")) {
            openPrivacyPolicy();
        }
        // Every click counts as handled, including keys that match neither entry.
        return true;
    }

    @Override 
    public void onResume() {
        super.onResume();
    }

    @Override 
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.privacy_settings,rootKey);
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        Preference viewPrivacy = preferenceScreen.findPreference("key_view_privacy");
        viewPrivacy.setOnPreferenceClickListener(this);

        // When unsupported, the entry is removed rather than hidden, so no listener is needed for
        // it.
        if (supportPermissionDesc) {
            Preference permissionDesc = preferenceScreen.findPreference("key_permission_desc");
            permissionDesc.setOnPreferenceClickListener(this);
        } else {
            preferenceScreen.removePreferenceRecursively("key_permission_desc");
        }
    }

    @Override 
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = super.onCreateRecyclerView(inflater, container, savedInstanceState);
        // Falling back to a plain RecyclerView ensures that setRecyclerView and the traversal
        // setting below never get null.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(inflater.getContext());
        }
        setRecyclerView(recyclerView);
        recyclerView.setAccessibilityTraversalAfter(ViewIds.traversalAnchor);
        return recyclerView;
    }
}
