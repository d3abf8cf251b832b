/*
 * Hands a stored error string to a game callback's onFailed, then sends a login-callback data
 * event carrying the channel-login-result marker and the success result flag. Nothing here
 * switches threads, so the code that runs or posts it decides which thread the game callback sees.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.FlagValues;
import com.google.gson.JsonObject;

class FloatLoginFailedRunnable implements Runnable{

    final GCInterfaceCallback interfaceCallback;

    final String errorString;

    FloatLoginFailedRunnable(GCInterfaceCallback interfaceCallback, String s) {
        this.interfaceCallback = interfaceCallback;
        errorString = s;
    }

    @Override
    public void run() {
        interfaceCallback.onFailed(errorString);

        JsonObject jObject = new JsonObject();
        jObject.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_RESULT);
        jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_SUCCESS);
        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN_CALLBACK, "0", jObject.toString(), 0, 0);

    }
}
