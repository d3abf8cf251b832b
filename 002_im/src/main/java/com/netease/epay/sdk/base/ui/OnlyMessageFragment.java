/*
 * Shows a one-button dialog. Its source and message are kept both in fields and in the arguments,
 * but the callback is held only in a field, so when the dialog is rebuilt the hosting activity
 * takes its place.
 */
package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with one button; the button calls back with the message's source and text.
 */
public class OnlyMessageFragment extends DialogFragment {
    private String source;
    private String message;
    private IOnlyMessageCallback callback;

    public interface IOnlyMessageCallback {
        void callback(String source, String data);
    }

    public static OnlyMessageFragment getInstance(String source, String message, IOnlyMessageCallback callback) {
        OnlyMessageFragment fragment = new OnlyMessageFragment();
        fragment.source = source;
        fragment.message = message;
        fragment.callback = callback;
        // The arguments survive recreation of the fragment; the callback object does not.
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            source = args.getString("source");
            message = args.getString("message");
        }
        // After recreation the callback field is null, so an activity implementing
        // IOnlyMessageCallback takes over; with neither, the button only closes the dialog.
        if (callback == null && getActivity() instanceof IOnlyMessageCallback) {
            callback = (IOnlyMessageCallback) getActivity();
        }
        return new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // The data passed is the message text itself.
                            callback.callback(source, message);
                        }
                    }
                }).create();
    }
}
