package com.bradaza.gcframework.request;

import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.utils.UrlBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The framework server's client. Each request posts its parameters as JSON; the server's reply
 * {"errCode":..,"msg":..,"data":{..}} goes whole to onSuccess, on the HTTP thread; a request that
 * gets no reply goes to onFailed.
 */
public class DataRequestManager {
    private static final String BASE_URL = "https://gcframework.example/framework/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static DataRequestManager instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DataRequestManager getInstance() {
        if (instance == null) {
            instance = new DataRequestManager();
        }
        return instance;
    }

    /**
     * The game's SDK config (GCSdkConfigBean in data).
     */
    public void getSdkConfig(JsonObject params, GCDataCallbackInterface callback) {
        post("sdk/config", params, callback);
    }

    /**
     * Binds the channel account to a framework account (gcOpenId, gcUserName, gcToken, action,
     * age and the anti-addiction limit in data); errCode > 0 refuses the login.
     */
    public void bindAccount(JsonObject params, GCDataCallbackInterface callback) {
        post("account/bind", params, callback);
    }

    public void roleLogin(JsonObject params, GCDataCallbackInterface callback) {
        post("role/login", params, callback);
    }

    public void roleLogout(JsonObject params, GCDataCallbackInterface callback) {
        post("role/logout", params, callback);
    }

    public void roleInfo(JsonObject params, GCDataCallbackInterface callback) {
        post("role/info", params, callback);
    }

    public void heartbeat(JsonObject params, GCDataCallbackInterface callback) {
        post("account/heartbeat", params, callback);
    }

    /**
     * Online time of the device or the account ("scope"), in seconds.
     */
    public void onlineTime(JsonObject params, GCDataCallbackInterface callback) {
        post("data/online", params, callback);
    }

    /**
     * One user operation log (logType: register, online, offline).
     */
    public void userLog(JsonObject params, GCDataCallbackInterface callback) {
        post("data/log", params, callback);
    }

    /**
     * One game event (eventType: event, signIn, activity, task, virtualProps, virtualCurrency).
     */
    public void dataEvent(JsonObject params, GCDataCallbackInterface callback) {
        post("data/event", params, callback);
    }

    /**
     * A framework order for the channel to pay (gcOrderId and the channel's callbackUrl in data).
     */
    public void createOrder(JsonObject params, GCDataCallbackInterface callback) {
        post("pay/order", params, callback);
    }

    /**
     * The state of one of the account's orders (gcOrderId, productId, status in data).
     */
    public void checkOrder(JsonObject params, GCDataCallbackInterface callback) {
        post("pay/check", params, callback);
    }

    public void serverList(JsonObject params, GCDataCallbackInterface callback) {
        post("game/serverList", params, callback);
    }

    /**
     * A role's avatar picture (base64 in data.avatar).
     */
    public void getAvatar(JsonObject params, GCDataCallbackInterface callback) {
        post("avatar/get", params, callback);
    }

    public void uploadAvatar(JsonObject params, GCDataCallbackInterface callback) {
        post("avatar/upload", params, callback);
    }

    /**
     * Records a share; data has the shareUrl of its page.
     */
    public void share(JsonObject params, GCDataCallbackInterface callback) {
        post("share", params, callback);
    }

    public void redeemCode(JsonObject params, GCDataCallbackInterface callback) {
        post("redeem", params, callback);
    }

    /**
     * The address of one of the server's pages (questionnaire, userCenter) for these parameters.
     */
    public String pageUrl(String page, JsonObject params) {
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + "page/" + page).newBuilder();
        for (Map.Entry<String, JsonElement> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue().isJsonNull() ? "" : param.getValue().getAsString());
        }
        return url.build().toString();
    }

    private void post(String path, JsonObject params, final GCDataCallbackInterface callback) {
        Request request = new Request.Builder()
                .url(BASE_URL + path)
                .post(RequestBody.create(JSON, params.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(UrlBuilder.formatException(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailed(response.code() + " " + body);
                }
            }
        });
    }
}
