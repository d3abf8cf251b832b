/*
 * Shows a server's login rejection to the player and fails the game callback, choosing how from
 * the response's data object. An optional loginDisableMsg supplies the prompt text. An optional
 * promptMode decides the prompt: "Dialog" delays onFailed until OK, "Toast" fails at once after
 * the toast, and any other mode fails with no prompt. AlertDialog and Toast need a Looper thread,
 * normally the UI thread.
 */
package com.bradaza.gcframework.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.UrlBuilder;
import com.google.gson.JsonObject;

class LoginDialogRunnable implements Runnable{

    final GCInterfaceCallback interfaceCallback;

    final JsonObject dataJson;

    LoginDialogRunnable(GCInterfaceCallback interfaceCallback, JsonObject dataJson) {
        this.interfaceCallback = interfaceCallback;
        this.dataJson = dataJson;
    }

    @Override
    public void run() {
        // With no data key, the object stays empty, so the message stays empty and the mode stays
        // NoMsg.
        JsonObject jsonObject = new JsonObject();
        if (dataJson.has(FlagValues.KEY_DATA)) {
            jsonObject = dataJson.get(FlagValues.KEY_DATA).getAsJsonObject();
        }

        String message = "";

        if (jsonObject.has("loginDisableMsg")) {
            try {
                // A non-primitive loginDisableMsg, such as a nested object, makes getAsString
                // throw, and the configured default text is used instead.
                message = jsonObject.get("loginDisableMsg").getAsString();
            } catch (Exception e) {
                message = ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN_DISABLE_DEFAULT);
                e.printStackTrace();
            }
        }

        String promptMode = "NoMsg";

        if (jsonObject.has("promptMode")) {
            promptMode = jsonObject.get("promptMode").getAsString();
        }

        // dataJson must carry a string msg. It becomes the failure text in every mode, while
        // message only feeds the prompt.
        final String errorMessage = UrlBuilder.buildResult(
                ApiCodes.LOGIN_REJECTED,
                dataJson.get("msg").getAsString());

        if ("Dialog".equals(promptMode)) {

            new AlertDialog.Builder(GCGlobalConfig.getInstance().getActivityContext())
                    .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.MSG_DIALOG_TITLE))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            interfaceCallback.onFailed(errorMessage);
                        }
                    })
                    .create()
                    .show();
        } else if ("Toast".equals(promptMode)) {

            Toast.makeText(GCGlobalConfig.getInstance().getActivityContext(),
                    message,
                    Toast.LENGTH_LONG).show();

            interfaceCallback.onFailed(errorMessage);
        } else {

            interfaceCallback.onFailed(errorMessage);
        }

        // The event is sent once the prompt is set up, which in Dialog mode is before the player
        // taps OK.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_RESULT);
        jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_SUCCESS);
        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN_CALLBACK, "0", jObject.toString(), 0, 0);

    }
}
