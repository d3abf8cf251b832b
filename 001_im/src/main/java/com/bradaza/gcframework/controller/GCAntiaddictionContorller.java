/*
 * Sets up the play-time limit from the login data. A timer waits out the remaining seconds, then
 * posts to the UI thread a dialog that cannot be cancelled, and its only button finishes the
 * activity.
 */
package com.bradaza.gcframework.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.global.GCTimeDetectionGlobalManager;
import com.google.gson.JsonObject;

import java.util.TimerTask;

/**
 * Anti-addiction for the bound account: when the server's login data gives a play-time limit
 * (remainingTime, in seconds, with antiaddictionMsg), the game ends once it has run out, behind a
 * dialog that cannot be cancelled.
 */
public class GCAntiaddictionContorller {

    public void addAntiaddiction(final Activity activity, JsonObject loginData) {
        // Without remainingTime no timer is set and the game runs with no limit.
        if (!loginData.has("remainingTime")) {
            return;
        }
        // antiaddictionMsg must be present whenever remainingTime is; it is read now, not when the
        // timer fires.
        final String message = loginData.get("antiaddictionMsg").getAsString();
        // Seconds become milliseconds for the delay: a remainingTime of 1800 gives 1800000.
        GCTimeDetectionGlobalManager.getInstance().schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer task may run off the main thread, and Android dialogs must be built
                // and shown on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setCancelable(false) blocks back and outside taps, so OK, which finishes
                        // the activity, is the only way to close the dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.DIALOG_TITLE))
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }
        }, loginData.get("remainingTime").getAsLong() * 1000, 0);
    }
}
