package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonObject;

/**
 * The framework server's answer to GCInitController's SDK config request. It keeps the config
 * (none when the server refused or gave no answer) and posts InitStatusRunnable, which reads the
 * channels' init result from these fields, on the UI thread.
 */
class InitConfigCallback implements GCDataCallbackInterface {
    final JsonObject val$channelInitJson;
    final boolean val$channnelInitStatus;
    final GCInterfaceCallback val$interfaceCallback;

    InitConfigCallback(JsonObject channelInitJson, boolean channnelInitStatus, GCInterfaceCallback interfaceCallback) {
        this.val$channelInitJson = channelInitJson;
        this.val$channnelInitStatus = channnelInitStatus;
        this.val$interfaceCallback = interfaceCallback;
    }

    @Override
    public void onSuccess(String dataJsonString) {
        JsonObject dataJson = GsonHelper.getGson().fromJson(dataJsonString, JsonObject.class);
        if (dataJson.get("errCode").getAsInt() == 0) {
            GCGlobalConfig.getInstance().setGCSdkConfigBean(GsonHelper.getGson().fromJson(dataJson.get(FlagValues.KEY_DATA), GCSdkConfigBean.class));
        } else {
            GCLogUtil.e(FlagValues.LOG_TAG, dataJsonString);
        }
        GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new InitStatusRunnable(this));
    }

    @Override
    public void onFailed(String errorString) {
        GCLogUtil.e(FlagValues.LOG_TAG, errorString);
        GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new InitStatusRunnable(this));
    }
}
