/*
 * Applies the anti-addiction rules from a bind response by handing the current activity and the
 * stored data object to GCAntiaddictionContorller.addAntiaddiction. bindGCAccount posts it to the
 * UI thread after a successful login.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.global.GCGlobalConfig;
import com.google.gson.JsonObject;

class AntiaddictionRunnable implements Runnable{

    final JsonObject returnDataJsonObject;

    AntiaddictionRunnable(JsonObject returnDataJsonObject) {
        this.returnDataJsonObject = returnDataJsonObject;
    }

    @Override
    public void run() {
        new GCAntiaddictionContorller().addAntiaddiction(GCGlobalConfig.getInstance().getActivityContext(), returnDataJsonObject);
    }
}
