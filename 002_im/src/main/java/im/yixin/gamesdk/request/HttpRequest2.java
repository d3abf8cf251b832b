/*
 * Runs one HTTP call as a background task and reports the outcome to a YXGameRequestListener.
 * prepare adds the default URL params and posts onPreRequest to the main thread. doInBackground
 * calls fetchBody, then parseResult, which either hands the raw text to the parser or first checks
 * and unwraps it through extractData. doInBackground returns a status code and the parsed data,
 * and onResult maps that code onto a listener call. HttpRequestBuilder collects the settings and
 * wraps the listener so that a 401 logs the user out.
 */
package im.yixin.gamesdk.request;

import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.task.CallbackTask;
import im.yixin.common.task.ResultListener;
import im.yixin.common.task.TaskExecutors;
import im.yixin.common.util.ToastUtil2;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.exception.YXGameSdkException;
import im.yixin.gamesdk.net.HttpClientHolder;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.net.UrlParams;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.parser.ResponseParser;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.open.sdk.util.HttpCodeException;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A request task: doInBackground fetches the body and parses it into {code, data}, and onResult
 * turns that code into the listener callback.
 */
public class HttpRequest2<T> extends CallbackTask implements ResultListener<T> {

    protected String url;
    protected Map<String, String> params;
    private String dataKey; // 提取数据的key

    private YXGameRequestListener<T> listener;
    private ResponseParser<T> parser;

    public HttpRequest2(String url, Map<String, String> params, String dataKey, YXGameRequestListener<T> listener, ResponseParser<T> parser) {
        this.url = url;
        this.params = params;
        this.dataKey = dataKey;
        this.listener = listener;
        this.parser = parser;

        // Registers this object as the task's ResultListener, so its onResult receives the outcome
        // of the task.
        setListener(this);
    }

    /**
     * When the caller passed its own map, the default params are added into that same map.
     */
    private void applyDefaultParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        UrlParams.addParamsToMap(params);
    }

    protected String fetchBody() throws Exception {
        Logger.debug(HttpRequest2.class, "mURL " + url);
        // Build okhttp request
        Request.Builder requestBuilder = new Request.Builder();
        // Params are appended to the query string through Uri.Builder, which encodes them; the
        // request is a GET because no method is set on the builder.
        Uri.Builder builder = Uri.parse(url).buildUpon();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry == null) continue;
                builder.appendQueryParameter(entry.getKey(),
                        entry.getValue());
            }
        }
        requestBuilder.url(builder.build().toString());

        // Hook for subclasses; the base class returns null, so no headers are added.
        Headers header = getHeaders();
        if (header != null) {
            requestBuilder.headers(header);
        }

        // Execute the request.
        Call call = HttpClientHolder.newCall(requestBuilder.build());
        return call.execute().body().string();
    }

    protected Headers getHeaders() {
        return null;
    }

    private T parseResult(String response) throws YXGameSdkException {
        // The raw response goes straight to the parser only when the parser opts in through
        // handleResult and no dataKey is set. Otherwise extractData checks the code and unwraps
        // the data, and its YXGameSdkException propagates to doInBackground rather than being
        // caught here.
        boolean handleResult = parser != null && parser.handleResult() && TextUtils.isEmpty(dataKey);
        String json = handleResult ? response : extractData(response, dataKey);

        Object result = null;
        try {
            if (parser != null) {
            // A top-level object with errorTips is shown as a toast, and the result is null
            // without the parser being called.
            Object object = new JSONTokener(json).nextValue();
            if (object != null && object instanceof JSONObject && ((JSONObject) object).has("errorTips")) {
                Logger.warn(json);
                String errorTips = ((JSONObject) object).getString("errorTips");
                ToastUtil2.showToast(PluginHost.getPluginContext(), errorTips);
                return null;
            }

            result = parser.parseResult(json);
            }
        } catch (Exception e) {
            // Any failure here, including invalid JSON or a parser exception, yields the parser's
            // errorResult (or null without a parser) instead of throwing.
            Logger.error(HttpRequest2.class, "解析结果出错", e);
            result = parser == null ? null : parser.errorResult();
        }
        return (T) result;
    }

    private String extractData(String response, String dataKey) throws YXGameSdkException {
        try {
            // The cast expects a top-level object; a JSON array raises ClassCastException, which
            // is not caught here and reaches doInBackground's generic handler as code 400.
            Object object = new JSONTokener(response).nextValue();
            JSONObject jo = (JSONObject) object;
            // Responses nested under gameResp are unwrapped first, and code, msg and data are then
            // read from the inner object.
            if (jo.has("gameResp")) {
                jo = jo.getJSONObject("gameResp");
            }

            // Without a code field, the response is taken as plain data and returned whole.
            if (!jo.has("code")) {
                return response;
            }
            int code = jo.getInt("code");
            // 200 and 1 both count as success. Any other code throws a YXGameSdkException carrying
            // the object; example: {"code":500,"msg":"x"} throws with code 500. On the login mode
            // URL with msg 游戏不存在 the warning is skipped, and on that URL a missing msg throws
            // JSONException, which ends as code 4.
            if (code != 200 && code != 1) {
                if (!url.contains(SdkConfig.Urls.loginModeUrl())
                        || !"游戏不存在".equals(jo.getString("msg"))) {
                    Logger.warn(HttpRequest2.class, "business logic failed :" + response);
                }
                throw new YXGameSdkException(code, jo);
            }

            // A dataKey that is absent makes getString throw, which is reported as code 4. Without
            // a dataKey, the result field is returned as text if present, so
            // {"code":200,"result":{"id":1}} gives {"id":1}.
            if (!TextUtils.isEmpty(dataKey)) {
                return jo.getString(dataKey);
            } else {
                return jo.has("result") ? jo.getString("result") : response;
            }
        } catch (JSONException e) {
            Logger.error(HttpRequest2.class, "get data by key error", e);
            throw new YXGameSdkException(4, "解析JSON失败 :" + response);
        }
    }

    @Override
    public void onResult(String raw, int code, T data) {
        if (listener == null) {
            return;
        }
        // Success (200) reaches the listener as 0. 401 and other failures get the parser's
        // errorResult; 900 keeps the data set in doInBackground.
        if (code == 200) {
            listener.callback(0, data);
        } else if (code == 401) {
            listener.callback(401, parser == null ? null : parser.errorResult());
        } else if (code == 900) {
            listener.callback(code, data);
        } else {
            listener.callback(code, parser == null ? null : parser.errorResult());
        }
    }

    @Override
    protected Object[] doInBackground(Object[] args) {
        // Slot 0 holds the status code and slot 1 the parsed data; slot 1 is only filled on
        // success and for code 900.
        Object[] result = new Object[2];
        try {
            String response = fetchBody();
            Logger.debug(HttpRequest2.class, "json : " + response);
            // 200 means the call and the code check passed; parseResult can still yield null or
            // errorResult.
            result[0] = 200;
            result[1] = parseResult(response);
        } catch (HttpCodeException e) {
            Logger.error(HttpRequest2.class, "http error：" + url, e);
            if (e.getStatusLine() != null && e.getStatusLine().getStatusCode() == 401) {
                result[0] = 401;
                Logger.debug(HttpRequest2.class, "Token失效");
            }
            // This assignment decides the code: the HTTP status itself, so 401 stays 401, or 400
            // when there is no status line.
            result[0] = e.getStatusLine() != null ? e.getStatusLine().getStatusCode() : 400;
        } catch (YXGameSdkException e) {
            // The business code from extractData becomes the task code, which onResult passes on
            // to the listener.
            result[0] = e.getCode();

            try {
                String msg = e.getResponse().getString("msg");
                // For code 900, the msg becomes the pi of a new GameAccount, which onResult
                // forwards as the data.
                if (e.getResponse().getInt("code") == 900) {
                    GameAccount account = new GameAccount();
                    account.setPi(msg);
                    result[1] = account;
                }

                // 特别处理游戏不存在的异常
                if (url.contains(SdkConfig.Urls.loginModeUrl())
                        && "游戏不存在".equals(msg)) {
                    // Returned early so that this expected case is not logged as an error.
                    return result;
                }

                Logger.error(HttpRequest2.class, "http error： " + url, e);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            Logger.error(HttpRequest2.class, "http error： " + url, e);
            // Any other failure, such as a network error or a ClassCastException from extractData,
            // is reported as 400.
            result[0] = 400;
        }

        return result;
    }

    @Override
    protected void prepare() {
        applyDefaultParams();

        if (listener != null) {
            // onPreRequest is posted to the main thread handler rather than called directly, so
            // the listener runs it on the main thread.
            TaskExecutors.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onPreRequest();
                }
            });
        }
    }

    @Override
    public String getName() {
        return url;
    }

    @Override
    protected String getTaskId() {
        // With null params the id is the empty string, not a hash. Otherwise each entry adds
        // key=value& in map iteration order, and the id is the hash of the url plus that text: url
        // u with {a=1} hashes "ua=1&".
        String header = "";
        if (params == null) {
            return header;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            header = header + entry.getKey() + "=" + entry.getValue() + "&";
        }

        return String.valueOf((url + header).hashCode());
    }

    protected Map<String, String> getParams() {
        return this.params;
    }

    public static class HttpRequestBuilder<E> {
        protected String url;
        protected Map<String, String> params;
        protected String dataKey; // 提取数据的key
        protected YXGameRequestListener<E> listener;
        protected ResponseParser<E> parser;

        public HttpRequestBuilder<E> setListener(YXGameCallbackListener<E> listener) {
            // Both setters wrap the listener, so the built request holds a non-null wrapper even
            // when null is passed.
            this.listener = wrapCallback(listener);
            return this;
        }

        public HttpRequestBuilder<E> setListener(YXGameRequestListener<E> listener) {
            this.listener = this.wrapCallback(listener);
            return this;
        }

        public HttpRequestBuilder<E> setParser(ResponseParser<E> parser) {
            this.parser = parser;
            return this;
        }

        public HttpRequestBuilder<E> setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Creates the map on first use; a later setParams replaces the whole map and drops any
         * params added here.
         */
        public HttpRequestBuilder<E> addParam(String key, String value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public HttpRequestBuilder<E> setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public YXGameRequestListener<E> wrapCallback(final YXGameCallbackListener<E> listener) {
            return new YXGameRequestListener<E>() {
                @Override
                public void callback(int code, E msg) {
                    // A 401 logs out through YXGameApiFactory, and the callback is still delivered
                    // afterwards.
                    if (code == 401) {
                        YXGameApiFactory.get().logout();
                    }
                    if (listener != null) {
                        listener.callback(code, msg);
                    }
                }

                @Override
                public void onPreRequest() {
                    // onPreRequest is forwarded only when the wrapped listener is a
                    // YXGameRequestListener; a plain callback listener only receives callback.
                    if (listener != null && listener instanceof YXGameRequestListener) {
                        ((YXGameRequestListener) listener).onPreRequest();
                    }
                }
            };
        }

        public HttpRequestBuilder<E> setDataKey(String dataKey) {
            this.dataKey = dataKey;
            return this;
        }

        public HttpRequest2<E> build() {
            // If setListener was never called, the listener is null and onResult does nothing.
            return new HttpRequest2<>(url, params, dataKey, listener, parser);
        }
    }
}
