package com.bradaza.gcframework.controller;

import android.os.Build;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.UrlBuilder;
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

    /**
     * The public fields with the logged-in account and its current role, for the requests the
     * server answers only to that account.
     */
    protected JsonObject makeUserParams() {
        JsonObject params = makePublicParams();
        params.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
        params.addProperty("gcToken", GCGlobalUser.getInstance().getGcToken());
        params.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
        params.addProperty("gameServerId", GCGlobalGame.getInstance().getGameServerId());
        return params;
    }

    /**
     * Hands the server's reply to the game on the UI thread: errCode 0 as a success, any other
     * errCode as a failure with that code, each with the reply's message and data; a request
     * without a reply as REQUEST_FAILED.
     */
    protected GCDataCallbackInterface answerTo(final GCInterfaceCallback interfaceCallback) {
        return new GCDataCallbackInterface() {
            @Override
            public void onSuccess(String dataJsonString) {
                JsonObject dataJson = GsonHelper.getGson().fromJson(dataJsonString, JsonObject.class);
                final int errCode = dataJson.get("errCode").getAsInt();
                final String result = UrlBuilder.build(errCode, dataJson.get("msg").getAsString(), dataJson.getAsJsonObject(FlagValues.KEY_DATA));
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == ApiCodes.SUCCESS) {
                            interfaceCallback.onSuccess(result);
                        } else {
                            interfaceCallback.onFailed(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errorString) {
                GCLogUtil.e(FlagValues.LOG_TAG, errorString);
                final String result = UrlBuilder.buildResult(ApiCodes.REQUEST_FAILED, errorString);
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interfaceCallback.onFailed(result);
                    }
                });
            }
        };
    }
}
