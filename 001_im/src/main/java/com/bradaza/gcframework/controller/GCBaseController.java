package com.bradaza.gcframework.controller;

import android.os.Build;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

/**
 * What the controllers share: the fields every framework server request carries.
 */
public class GCBaseController {

    /**
     * For reports whose answer the game does not wait for: a failure is only logged.
     */
    static final GCDataCallbackInterface LOG_FAILURE = new GCDataCallbackInterface() {
        @Override
        public void onSuccess(String dataJsonString) {
        }

        @Override
        public void onFailed(String errorString) {
            GCLogUtil.e(FlagValues.LOG_TAG, errorString);
        }
    };

    protected JsonObject makePublicParams() {
        GCGlobalConfig config = GCGlobalConfig.getInstance();
        JsonObject params = new JsonObject();
        params.addProperty("gameId", config.getGameId());
        params.addProperty("appVersion", config.getAppVersion());
        params.addProperty("lang", config.getLang());
        params.addProperty("channelList", config.getChannelConfig().get("channelList").getAsString());
        params.addProperty("os", "android");
        params.addProperty("osVersion", Build.VERSION.RELEASE);
        params.addProperty("deviceModel", Build.MODEL);
        params.addProperty("time", System.currentTimeMillis());
        return params;
    }
}
