/*
 * Exists only to show a PayEntriesDialog configured from the intent's "mode" and "type" extras. A
 * successful payment sets RESULT_OK, and dismissing the dialog finishes the activity.
 */
package com.miui.touchassistant;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.miui.touchassistant.entries.PayEntriesDialog;

import miuix.appcompat.app.MiuiActivity;

public class PayEntriesDialogActivity extends MiuiActivity implements PayEntriesDialog.PayEntryDialogCallback {

    private PayEntriesDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getMiuiActionBar().l();
        int mode = getIntent().getIntExtra("mode", 0);
        int type = getIntent().getIntExtra("type", 0);

        FragmentManager fragmentManager = getSupportFragmentManager();

        String dialogTag = "PayEntriesDialogActivity_TAG";
        if (savedInstanceState != null) {
            // After recreation the dialog fragment is restored under its tag, so it is looked up
            // instead of being created again.
            dialog = (PayEntriesDialog) fragmentManager.findFragmentByTag(dialogTag);
        }

        if (dialog == null) {
            dialog = new PayEntriesDialog();
            boolean success = dialog.setup(this, mode, type, this);
            // When setup fails, no dialog is shown and the activity closes.
            if (success) dialog.show(fragmentManager, dialogTag);
            else finish();
        } else {
            // A restored dialog still gets setup so its callback points at this activity instance;
            // the result is not checked on this path.
            dialog.setup(this, mode, type, this);
        }

    }

    @Override
    public void onPaySuccess() {
        setResult(RESULT_OK);
    }

    @Override
    public void onDismiss() {
        finish();
    }
}
