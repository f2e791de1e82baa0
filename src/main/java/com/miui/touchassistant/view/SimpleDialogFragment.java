/*
 * A DialogFragment that builds an AlertDialog from its argument bundle when the fragment manager
 * asks for the dialog. AlertDialogFragmentBuilder fills that bundle and the cancelable flag, then
 * hands them to a new fragment. An owner then sets button texts and listeners on the fragment
 * before it is shown; onCreateDialog adds only the buttons whose text has been set.
 */
package com.miui.touchassistant.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Alert dialog kept by the fragment manager. Title and message live in the arguments; the buttons
 * are set on each instance, so an owner sets them again on a re-created dialog.
 */
public class SimpleDialogFragment extends DialogFragment {
    private int positiveText;
    private int negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws IllegalStateException if the fragment has no arguments, for example when it was
        // not made by the builder. A missing title or message key gives null, and the dialog shows
        // no title or message.
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getCharSequence("title"))
                .setMessage(args.getCharSequence("message"));
        // A text of 0 means no button was set: 0 is never a valid resource id.
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    public static class AlertDialogFragmentBuilder {
        private final Bundle args = new Bundle();
        /**
         * Dialogs can be dismissed with back or an outside tap unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        /**
         * The type names the kind of dialog; every kind is an alert here.
         */
        public AlertDialogFragmentBuilder(int type) {
        }

        public AlertDialogFragmentBuilder setTitle(CharSequence title) {
            args.putCharSequence("title", title);
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(CharSequence message) {
            args.putCharSequence("message", message);
            return this;
        }

        public AlertDialogFragmentBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SimpleDialogFragment create() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            // The fragment keeps the builder's bundle as its arguments, so the title and message
            // survive re-creation.
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }
}
