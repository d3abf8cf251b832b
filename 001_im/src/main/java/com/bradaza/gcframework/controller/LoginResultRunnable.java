/*
 * Finishes a successful login for the game by showing an optional prompt built from the bind
 * response's data, then passing a success string to the game callback. The success string wraps
 * dataJson's msg under ApiCodes.SUCCESS, with the data object attached. promptMode "Dialog" delays
 * onSuccess until OK, "Toast" succeeds at once after the toast, and anything else, including the
 * NoMsg default, succeeds with no prompt. AlertDialog and Toast need a Looper thread, normally the
 * UI thread.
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

class LoginResultRunnable implements Runnable{

    final GCInterfaceCallback interfaceCallback;

    final JsonObject returnDataJsonObject;

    final JsonObject dataJson;

    LoginResultRunnable(GCInterfaceCallback interfaceCallback, JsonObject returnDataJsonObject, JsonObject dataJson) {
        this.interfaceCallback = interfaceCallback;
        this.returnDataJsonObject = returnDataJsonObject;
        this.dataJson = dataJson;
    }

    @Override
    public void run() {
        String message = "";

        // Without a loginDisableMsg key, the prompt text stays empty; a non-primitive value falls
        // back to the configured default text.
        if (returnDataJsonObject.has("loginDisableMsg")) {
            try {
                message = returnDataJsonObject.get("loginDisableMsg").getAsString();
            } catch (Exception e) {
                message = ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN_DISABLE_DEFAULT);
                e.printStackTrace();
            }
        }

        String promptMode = "NoMsg";

        if (returnDataJsonObject.has("promptMode")) {

            promptMode = returnDataJsonObject.get("promptMode").getAsString();
        }

        // dataJson must hold a msg key with a string value, or this line throws before any prompt
        // or callback.
        final String successMessage = UrlBuilder.buildResultWithData(
                ApiCodes.SUCCESS,
                dataJson.get("msg").getAsString(),
                returnDataJsonObject);

        if ("Dialog".equals(promptMode)) {

            new AlertDialog.Builder(GCGlobalConfig.getInstance().getActivityContext())
                    .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.MSG_DIALOG_TITLE))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            interfaceCallback.onSuccess(successMessage);
                        }
                    })
                    .create()
                    .show();
        } else if ("Toast".equals(promptMode)) {

            Toast.makeText(GCGlobalConfig.getInstance().getActivityContext(),
                    message,
                    Toast.LENGTH_LONG).show();

            interfaceCallback.onSuccess(successMessage);
        } else {

            interfaceCallback.onSuccess(successMessage);
        }

        // The completed-result event is sent right after the prompt is set up, which in Dialog
        // mode is before the OK tap.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_RESULT);
        jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_COMPLETED);
        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN_CALLBACK, "0", jObject.toString(), 0, 0);

    }
}
