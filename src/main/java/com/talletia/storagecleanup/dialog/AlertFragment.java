/*
 * Shows a non-cancellable alert whose title, message and buttons come from string resources or
 * plain strings. A static show() builds the fragment, keeps the listener in a field and shows it
 * under a tag made of the class tag plus the message id. onCreateDialog then reads the values back
 * from the arguments and builds an AlertDialog. A plain string wins over its resource id, and a
 * resource id counts only when it is above zero.
 */
package com.talletia.storagecleanup.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * show() passes the configuration as arguments, so a fragment that the system recreates shows the
 * same alert. The listener is not kept: a recreated alert's buttons just close it.
 */
public class AlertFragment extends DialogFragment {

    private static final String TAG = "AlertFragment";

    public interface Listener {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }

    /**
     * The -1 defaults mean "not set". onCreateDialog overwrites all six from the arguments, where
     * getInt returns 0 for a missing key, and the > 0 checks treat that as unset too.
     */
    private int titleResId = -1;
    private String title = null;
    private int msgId = -1;
    private String message = null;
    private int positiveId = -1;
    private int negativeId = -1;
    private Listener listener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment must be created through show().
        Bundle args = requireArguments();
        titleResId = args.getInt("titleResId");
        title = args.getString("title");
        msgId = args.getInt("msgId");
        message = args.getString("message");
        positiveId = args.getInt("positiveId");
        negativeId = args.getInt("negativeId");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Example: with title "Delete?" and titleResId set to the system alert title, the dialog
        // shows "Delete?". A null or empty title falls back to the resource.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        } else if (titleResId > 0) {
            builder.setTitle(titleResId);
        }
        // Back presses and outside touches do not dismiss it; only a button closes it. The fragment's
        // flag is the one that DialogFragment hands to the dialog.
        setCancelable(false);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else if (msgId > 0) {
            builder.setMessage(msgId);
        }
        // With positiveId at 0 or below, no positive button is added.
        if (positiveId > 0) {
            // A button click runs this lambda, and the dialog then dismisses itself. The listener
            // is notified only when one is attached.
            builder.setPositiveButton(positiveId, (dialog, which) -> {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            });
        }
        if (negativeId > 0) {
            builder.setNegativeButton(negativeId, (dialog, which) -> {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
            });
        }
        return builder.create();
    }

    public static void show(AppCompatActivity activity, Listener listener, int titleResId, String title, int msgId, String message, int positiveId, int negativeId) {
        // Skips showing once the activity's state is saved, since a fragment commit would then
        // fail.
        if (activity != null && activity.getFragmentManager().isStateSaved()) {
            return;
        }
        if (activity != null && !activity.isDestroyed()) {
            try {
                AlertFragment alertFragment = new AlertFragment();
                alertFragment.listener = listener;
                Bundle args = new Bundle();
                args.putInt("titleResId", titleResId);
                args.putString("title", title);
                args.putInt("msgId", msgId);
                args.putString("message", message);
                args.putInt("positiveId", positiveId);
                args.putInt("negativeId", negativeId);
                alertFragment.setArguments(args);
                // Alerts with different message ids get different tags. Calling show() twice with
                // the same id adds two fragments under one tag.
                alertFragment.show(activity.getSupportFragmentManager(), TAG + msgId);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static void show(AppCompatActivity activity, Listener listener, int msgId, int positiveId, int negativeId) {
        // Uses the platform's generic alert title, and the message comes only from msgId.
        show(activity, listener, android.R.string.dialog_alert_title, null, msgId, null, positiveId, negativeId);
    }

    public static void show(AppCompatActivity activity, Listener listener, int msgId, String message, int positiveId, int negativeId) {
        // A non-empty message string takes precedence over msgId, but msgId still forms part of
        // the fragment tag.
        show(activity, listener, android.R.string.dialog_alert_title, null, msgId, message, positiveId, negativeId);
    }
}
