package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.bradaza.gcframework.global.GCGlobalConfig;

/**
 * Tells the player, in a dialog over the game, why init or login cannot go on.
 */
public class LoginHelper {

    /**
     * A forced dialog cannot be cancelled; only its OK button closes it.
     */
    public static void showDialog(final String title, final String message, final Boolean force) {
        final Activity activity = GCGlobalConfig.getInstance().getActivityContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(!force)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    public static void notifyLoginFailed(String title, String message, boolean force) {
        showDialog(title, message, force);
    }
}
