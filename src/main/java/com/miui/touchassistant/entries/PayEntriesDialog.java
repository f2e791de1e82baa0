/*
 * setup must run before the fragment is shown: it stores the mode and callback and queries the
 * launcher activities, which onCreateDialog turns into a list of labels. Tapping a label saves
 * that app's package in the mode's list and reports success. Closing the dialog in any way reports
 * onDismiss.
 */
package com.miui.touchassistant.entries;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.miui.touchassistant.R;
import com.miui.touchassistant.settings.AssistantSettings;

import java.util.List;

/**
 * Lets the user choose the app of a payment entry among the launchable apps. The choice is kept in
 * the scan-to-pay or payment-code app list, after the mode.
 */
public class PayEntriesDialog extends DialogFragment {
    /**
     * These values also travel as the mode extra of the intent that AssistantWindowHelper sends to
     * open the dialog's activity.
     */
    public static final int MODE_SCAN_TO_PAY = 0;
    public static final int MODE_PAYMENT_CODE = 1;

    private int mode;
    private List<ResolveInfo> apps;
    private PayEntryDialogCallback callback;

    public interface PayEntryDialogCallback {
        void onPaySuccess();

        void onDismiss();
    }

    /**
     * Returns false when no app can be offered. The type is the caller's; the list is the same for
     * each.
     */
    public boolean setup(Context context, int mode, int type, PayEntryDialogCallback callback) {
        this.mode = mode;
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Every launcher activity of every app is returned, so an app with two launcher activities
        // appears twice in the list.
        apps = context.getPackageManager().queryIntentActivities(intent, 0);
        return !apps.isEmpty();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager packageManager = requireContext().getPackageManager();
        // The labels keep the order of apps, so the index which from a click maps straight back to
        // apps.get(which).
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(packageManager);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(mode == MODE_PAYMENT_CODE ? R.string.entry_payment_code : R.string.entry_scan_to_pay)
                .setItems(labels, (dialog, which) -> onAppChosen(apps.get(which)))
                .create();
    }

    private void onAppChosen(ResolveInfo app) {
        String packageName = app.activityInfo.packageName;
        // Any mode other than MODE_PAYMENT_CODE is stored as scan to pay.
        if (mode == MODE_PAYMENT_CODE) {
            AssistantSettings.addPaymentCodeApp(requireContext(), packageName);
        } else {
            AssistantSettings.addScanToPayApp(requireContext(), packageName);
        }
        callback.onPaySuccess();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Tapping an item also closes the AlertDialog, so after a choice the callback gets
        // onPaySuccess and then onDismiss.
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
