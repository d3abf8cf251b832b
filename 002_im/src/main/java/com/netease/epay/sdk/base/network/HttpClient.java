/*
 * Sends each wallet request as a JSON POST through one shared OkHttp client and parses the body
 * twice: first as NewBaseResponse for the return code, then, on success, as the model that MODELS
 * registers for the path. Whatever the outcome, the answer is posted to the main thread, where the
 * loading dialog is closed and the NetCallback is called. A counter that cancelAll raises marks
 * every request started before it, so those answers still close their dialogs but reach no
 * callback.
 */
package com.netease.epay.sdk.base.network;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.BuildConfig;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.GetPublicKey;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.card.model.CardInfo;
import com.netease.epay.sdk.card.model.SignAuthCode;
import com.netease.epay.sdk.card.model.UpgradeIdentityData;
import com.netease.epay.sdk.pay.model.CombinationEpayOrder;
import com.netease.epay.sdk.pay.model.H5BankUrl;
import com.netease.epay.sdk.pay.model.HomeData;
import com.netease.epay.sdk.pay.model.QueryOrderInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the JSON parameters to BuildConfig.urlPrefix + path and hands the answer, parsed into the
 * model the path returns, to the NetCallback on the main thread.
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Maps each path to its answer model; a path not listed here can still succeed, but its
     * callback then gets a null model.
     */
    private static final Map<String, Class<?>> MODELS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static OkHttpClient client;
    // answers of requests made before the last cancelAll are dropped
    private static int generation;

    static {
        MODELS.put("get_ewallet_public_key.htm", GetPublicKey.class);
        MODELS.put("get_home_data.htm", HomeData.class);
        MODELS.put("query_card_info.htm", CardInfo.class);
        MODELS.put("judge_bank_allow_Upgrade.htm", UpgradeIdentityData.class);
        MODELS.put("get_payGate_info_by_bank.htm", BankPayGateInfo.class);
        MODELS.put("send_sign_authcode.htm", SignAuthCode.class);
        MODELS.put("sign.htm", Card.class);
        MODELS.put("query_H5_ebank_url.htm", H5BankUrl.class);
        MODELS.put("query_order_info.htm", QueryOrderInfo.class);
        MODELS.put("add_merchantWallet_sub_order.htm", CombinationEpayOrder.class);
    }

    /**
     * Built on first use and synchronized, so two threads starting requests get the same client;
     * connecting times out after 15 s and reading after 20 s.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static void startRequest(final String path, JSONObject params, boolean showLoading,
                                    final FragmentActivity activity, final NetCallback callback) {
        // The dialog shows only when asked for and the page is still alive; it is indeterminate
        // and not cancelable, so only deliver closes it.
        final ProgressDialog loading = showLoading && activity != null && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, null, true, false) : null;
        // Captured now and compared on delivery: a cancelAll in between makes this answer stale.
        final int requestGeneration = generation;
        LogUtil.d("request " + path + " " + params);
        // A null params sends an empty JSON object.
        Request request = new Request.Builder()
                .url(BuildConfig.urlPrefix + path)
                .post(RequestBody.create(JSON, params == null ? "{}" : params.toString()))
                .build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("request " + path + " failed", e);
                // Network failures, cancelled calls included, become SERVER_ERROR with a null
                // model.
                deliver(null, new NewBaseResponse(ErrorCode.CUSTOM_CODE.SERVER_ERROR.getCode(),
                        ErrorCode.CUSTOM_CODE.SERVER_ERROR.getMsg()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // A missing body counts as empty; a read error closes the response and takes
                    // the failure path, so the caller still gets SERVER_ERROR.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                response.close();
                LogUtil.d("response " + path + " " + body);
                Object model = null;
                NewBaseResponse base;
                try {
                    base = GSON.fromJson(body, NewBaseResponse.class);
                    Class<?> modelClass = MODELS.get(path);
                    if (base != null && base.isSuccess() && modelClass != null) {
                        // Example: sign.htm answering retcode 000000 is parsed again as Card; any
                        // other retcode leaves the model null.
                        model = GSON.fromJson(body, modelClass);
                    }
                } catch (RuntimeException e) {
                    // A body Gson can't parse is treated like no answer at all.
                    base = null;
                }
                // An empty body makes Gson return null, and JSON without retcode leaves retcode
                // null; both become SERVER_ERROR, so deliver never gets a null base.
                if (base == null || base.retcode == null) {
                    base = new NewBaseResponse(ErrorCode.CUSTOM_CODE.SERVER_ERROR.getCode(),
                            ErrorCode.CUSTOM_CODE.SERVER_ERROR.getMsg());
                }
                deliver(model, base);
            }

            private void deliver(final Object model, final NewBaseResponse base) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the staleness check, so cancelled requests
                        // don't leave it on screen.
                        if (loading != null && loading.isShowing()) {
                            // Dismissing a dialog whose page has already gone can throw
                            // IllegalArgumentException; it is logged here so the callback still
                            // runs.
                            try {
                                loading.dismiss();
                            } catch (IllegalArgumentException e) {
                                LogUtil.e("dismiss loading of " + path + " failed", e);
                            }
                        }
                        if (requestGeneration != generation) {
                            return;
                        }
                        // onResponseArrived runs before both the success branch and the failure
                        // branch.
                        callback.onResponseArrived();
                        if (base.isSuccess()) {
                            callback.success(activity, model);
                        } else if (!callback.parseFailureBySelf(base)) {
                            callback.onUnhandledFail(activity, base);
                        }
                    }
                });
            }
        });
    }

    public static void cancelAll() {
        // Raised before the calls are cancelled, so answers already posted to the main thread and
        // the failures the cancellation produces both meet a newer generation and are dropped.
        generation++;
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }
}
