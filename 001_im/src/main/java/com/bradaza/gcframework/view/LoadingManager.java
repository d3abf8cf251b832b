/*
 * Shows one non-cancellable progress dialog over an activity and takes it down later. Both steps
 * run on the UI thread, the only place the dialog field is read or written.
 */
package com.bradaza.gcframework.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A spinner over the game while the framework waits for its server.
 */
public class LoadingManager {
    private static LoadingManager instance;
    private Dialog dialog;

    public static synchronized LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    public void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show while one is up does nothing, so repeated calls never stack
                // dialogs.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(new ProgressBar(activity));
                    dialog.show();
                }
            }
        });
    }

    public void dismiss(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cleared even when nothing was showing, so the next show always builds a fresh
                // dialog on its own activity.
                dialog = null;
            }
        });
    }
}
