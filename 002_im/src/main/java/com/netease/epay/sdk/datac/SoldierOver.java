/*
 * Reports SDK events such as errors to a remote collector as JSON POST requests sent
 * asynchronously, whose outcome is ignored. All instances share one OkHttpClient created by the
 * first constructor call. send skips reports from hosts with the SDK's own package prefix, builds
 * the body through composeSdkEvent and enqueues it with a shared callback that only closes the
 * response body.
 */
package com.netease.epay.sdk.datac;

import android.os.Build;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.core.EpayHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoldierOver {
    private static OkHttpClient client;
    /**
     * Shared by every request: failures are dropped without retry, and a response body is closed
     * so its connection can be reused.
     */
    private static Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) {
            response.body().close();
        }
    };
    private String url = "https://sentry.example/sentry/passive";
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";

    public SoldierOver() {
        // Checks again inside the lock so concurrent first constructions build only one client;
        // connection failures are not retried.
        if (client == null)
            synchronized (SoldierOver.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(false)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
            }
    }

    /**
     * Wraps a single log entry in a dataList array inside an envelope holding cluster, device id,
     * model name and timestamp; on an exception the partly filled object is still returned.
     */
    private String composeSdkEvent(String action, String actionUrl, String errorCode, String errorDes, String pid, String hostAppId, String sessionId) {
        JSONObject sdkEvent = new JSONObject();
        try {
            sdkEvent.put("clusterName", "epay-app-online");
            sdkEvent.put("deviceId", BaseData.uuidSoldier);
            sdkEvent.put("modelName", "wybSDKEventModel");
            sdkEvent.put("timestamp", System.currentTimeMillis());

            JSONArray jList = new JSONArray();
            JSONObject log = new JSONObject();
            log.put("orderPID", pid);
            log.put("hostAppId", hostAppId);
            log.put("action", action);
            log.put("actionUrl", actionUrl);
            log.put("errorCode", errorCode);
            log.put("errorDes", errorDes);
            log.put("sessionId", sessionId);
            log.put("sdkVer", EpayHelper.getSdkVerisonName());
            log.put("sysVer", String.valueOf(Build.VERSION.SDK_INT));

            // hostAppVer is omitted rather than sent empty when the host app version is unknown.
            if (!TextUtils.isEmpty(BaseData.appVersionFromSelf)){
                log.put("hostAppVer", BaseData.appVersionFromSelf);
            }
            jList.put(log);
            sdkEvent.put("dataList", jList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkEvent.toString();
    }

    public void send(String action, String actionUrl, String errorCode, String errorDes, String pid, String hostAppId, String sessionId) {
        // A null host id is still reported; only ids with this prefix are skipped.
        if (hostAppId != null && hostAppId.startsWith("com.netease.epay.sdk"))
            return;
        RequestBody body = RequestBody.create(MediaType.parse(CONTENT_TYPE), composeSdkEvent(action, actionUrl, errorCode, errorDes, pid, hostAppId, sessionId));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // enqueue returns at once; the request runs on OkHttp's dispatcher threads and reports to
        // the shared callback.
        client.newCall(request).enqueue(callback);
    }

}
