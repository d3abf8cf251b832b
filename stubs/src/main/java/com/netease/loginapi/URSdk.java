package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.WebTicket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the account-login (URS) SDK's entry: each request goes to the login server (played
 * by the stand-in server at auth.example) on a background thread, and the result comes back on the
 * main thread. Like the SDK it stands in for, it keeps the session it gets in the SDK's config
 * store, NEConfig, which is built with the app (so it is reached by name from here).
 */
public class URSdk {

    private static final String HOST = "https://auth.example";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static String product;

    private final URSAPICallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private URSdk(URSAPICallback callback) {
        this.callback = callback;
    }

    public static void createAPI(Context context, String product) {
        SdkEnvironment.getInstance().init(context);
        URSdk.product = product;
    }

    public static URSdk attach(URSAPICallback callback) {
        return new URSdk(callback);
    }

    /**
     * Gets this app's id and key from the login server and stores them with the product.
     */
    public void requestInitMobApp() {
        request(URSAPI.INIT_MOB_APP, "/yd/init", "product", product);
    }

    public void aquireSmsCode(int type, String mobile, URSCaptchaConfiguration configuration) {
        request(URSAPI.AQUIRE_SMS_CODE, "/yd/sms/send", "id", config("getId"), "mobile", mobile);
    }

    public void vertifySmsCode(String mobile, String code, LoginOptions options) {
        request(URSAPI.VERTIFY_SMS_CODE, "/yd/sms/login", "id", config("getId"), "mobile", mobile, "code", code);
    }

    public void requestURSLogin(String account, String password, LoginOptions options) {
        URSAPI api = options.accountType == LoginOptions.AccountType.MOBILE ? URSAPI.MOBILE_LOGIN : URSAPI.LOGIN;
        request(api, "/yd/login", "id", config("getId"), "account", account, "password", password);
    }

    public void aquireWebTicket(String url, Object extra, Object tag) {
        request(URSAPI.AQUIRE_WEB_TICKET, "/yd/ticket", "id", config("getId"), "token", config("getToken"), "url", url);
    }

    private void request(final URSAPI api, final String path, final String... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                JSONObject reply = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        if (params[i + 1] != null) {
                            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                        }
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(HOST + path).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    status = connection.getResponseCode();
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                    }
                    if (reply.optInt("code") == 200) {
                        store(api, reply);
                    }
                } catch (Exception e) {
                    reply = null;
                }
                deliver(api, status, reply);
            }
        });
    }

    private void store(URSAPI api, JSONObject reply) throws Exception {
        if (api == URSAPI.INIT_MOB_APP) {
            config("setProduct", product);
            config("setId", reply.getString("id"));
            config("setKey", reply.getString("key"));
            config("newInitDone");
        } else if (reply.has("token")) {
            config("setToken", reply.getString("token"));
            config("setSSN", reply.getString("ssn"));
            config("setUserName", reply.getString("username"));
            config("setMobile", reply.optString("mobile", null));
        }
    }

    private void deliver(final URSAPI api, final int status, final JSONObject reply) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reply == null) {
                    callback.onError(api, status, -1, "network error", null, null);
                } else if (reply.optInt("code") != 200) {
                    callback.onError(api, status, reply.optInt("code"), reply.optString("msg"), reply, null);
                } else if (api == URSAPI.AQUIRE_WEB_TICKET) {
                    callback.onSuccess(api, new WebTicket(reply.optString("recommendUrl")), null);
                } else {
                    callback.onSuccess(api, reply.optString("username", null), null);
                }
            }
        });
    }

    /**
     * Calls a static method of NEConfig: a getter with no value, a setter with one.
     */
    private static String config(String method, String... value) {
        try {
            Class<?> neConfig = Class.forName("com.netease.loginapi.NEConfig");
            Object result = value.length == 0 ? neConfig.getMethod(method).invoke(null)
                    : neConfig.getMethod(method, String.class).invoke(null, value[0]);
            return result == null ? null : result.toString();
        } catch (Exception e) {
            throw new IllegalStateException("NEConfig." + method, e);
        }
    }
}
