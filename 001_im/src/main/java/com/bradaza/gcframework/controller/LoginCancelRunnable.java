/*
 * Delivers a stored message to a game callback's onCancel, then sends a login-callback data event
 * carrying the channel-login-result marker and the success result flag. The callback and message
 * are fixed at construction, and run does no thread switching, so the code that posts it chooses
 * the thread.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.FlagValues;
import com.google.gson.JsonObject;

class LoginCancelRunnable implements Runnable{

    final GCInterfaceCallback interfaceCallback;

    final String errorMsg;

    LoginCancelRunnable(GCInterfaceCallback interfaceCallback, String s) {
        this.interfaceCallback = interfaceCallback;
        errorMsg = s;
    }

    @Override
    public void run() {
        interfaceCallback.onCancel(errorMsg);

        JsonObject jObject = new JsonObject();
        jObject.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_RESULT);
        jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_SUCCESS);
        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN_CALLBACK, "0", jObject.toString(), 0, 0);

    }
}
