/*
 * Runs one HTTP API call as a background task and reports the parsed result to a listener.
 * onPreExecute fills in common parameters and notifies the listener on the main thread.
 * doInBackground fetches the body with fetchResponse, unwraps the server envelope through
 * extractData, parses it with the ResultParser, and packs a status code and value into a two-slot
 * array. onResult, the task's own registered callback, turns that into the listener call. Builder
 * gathers URL, params, parser, result key and listener, and subclasses may override fetchResponse
 * or buildHeaders.
 */
package im.yixin.gamesdk.f.request;

import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.task.BaseTask;
import im.yixin.common.task.Handlers;
import im.yixin.common.task.TaskCallback;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.exception.YXGameSdkException;
import im.yixin.gamesdk.network.HttpClientHolder;
import im.yixin.gamesdk.network.UrlParams;
import im.yixin.gamesdk.f.parser.ResultParser;
import im.yixin.open.sdk.util.HttpCodeException;

import java.util.HashMap;
import java.util.Map;

import okhttp3.t;
import okhttp3.z;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiRequestTask<T> extends BaseTask implements TaskCallback<T> {
    protected String url;
    protected Map<String, String> params;
    private YXGameRequestListener<T> listener;
    private ResultParser<T> parser;
    /**
     * Names the field extractData reads from a successful envelope. When empty, the "result" field
     * is used, or the raw body for parsers that handle it themselves.
     */
    private String resultKey;

    public static class Builder<E> {
        protected String url;
        protected Map<String, String> params;
        protected YXGameRequestListener<E> listener;
        protected ResultParser<E> parser;
        protected String resultKey;

        /**
         * Both listener setters store a wrapped listener, so a 401 triggers logout before the
         * caller's callback runs.
         */
        public Builder<E> setCallback(YXGameCallbackListener<E> listener) {
            this.listener = wrapListener(listener);
            return this;
        }

        public Builder<E> setRequestListener(YXGameRequestListener<E> listener) {
            this.listener = wrapListener(listener);
            return this;
        }

        public Builder<E> setParser(ResultParser<E> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<E> setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Creates the map lazily. A later setParams replaces it and discards any entries added
         * here.
         */
        public Builder<E> addParam(String name, String value) {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put(name, value);
            return this;
        }

        public Builder<E> setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        // Logs the user out when the server reports an expired token
        public YXGameRequestListener<E> wrapListener(final YXGameCallbackListener<E> callback) {
            return new YXGameRequestListener<E>() {
                @Override
                public void callback(int code, E result) {
                    if (code == 401) {
                        YXGameApiFactory.get().logout();
                    }
                    if (callback != null) {
                        callback.callback(code, result);
                    }
                }

                @Override
                public void onPreRequest() {
                    // Only a YXGameRequestListener has onPreRequest, so plain callbacks never get
                    // this notification.
                    if (callback != null && callback instanceof YXGameRequestListener) {
                        ((YXGameRequestListener<E>) callback).onPreRequest();
                    }
                }
            };
        }

        public Builder<E> setResultKey(String key) {
            this.resultKey = key;
            return this;
        }

        /**
         * The listener is passed on already wrapped by the setters. A null parser is allowed and
         * makes every result null.
         */
        public ApiRequestTask<E> build() {
            return new ApiRequestTask<E>(url, params, resultKey, listener, parser);
        }
    }

    public ApiRequestTask(final String url, final Map<String, String> params, final String resultKey, final YXGameRequestListener<T> listener, final ResultParser<T> parser) {
        this.url = url;
        this.params = params;
        this.resultKey = resultKey;
        this.listener = listener;
        this.parser = parser;
        // The task is its own TaskCallback, so onResult below is the callback registered here.
        this.setCallback(this);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onResult(String id, int code, T result) {
        if (listener != null) {
            // Success reaches the listener as 0, not 200. Any other code comes with the parser's
            // error result; for example, a 500 with doubleParser(0.5) calls back (500, 0.5).
            if (code == 200) {
                listener.callback(0, result);
            } else if (code == 401) {
                listener.callback(401, parser != null ? parser.errorResult() : null);
            } else {
                listener.callback(code, parser != null ? parser.errorResult() : null);
            }
        }
    }

    @Override
    protected String getTaskId() {
        String id;
        // The id is empty when params is null. Otherwise it is the hash of the URL plus each
        // key=value& pair in map iteration order; for example, url "u" with {a=1} hashes "ua=1&".
        if (params == null) {
            id = "";
        } else {
            String paramStr = "";
            for (Map.Entry<String, String> param: params.entrySet()) {
                paramStr += param.getKey() + "=" + param.getValue() + "&";
            }
            id = String.valueOf((url + paramStr).hashCode());
        }
        return id;
    }

    @Override
    protected Object[] doInBackground(Object[] devChanged) {
        // Slot 0 holds the status code and slot 1 the parsed value; slot 1 stays null on every
        // exception path.
        Object[] result = new Object[2];
        try {
            String json = fetchResponse();
            Logger.debug(ApiRequestTask.class, "json length : " + (json == null ? 0 : json.length()));
            // Set before parsing, so a YXGameSdkException from extractData overwrites it. A parser
            // exception is absorbed in parseResult and leaves 200.
            result[0] = 200;
            result[1] = parseResult(json);
        } catch (HttpCodeException e) {
            Logger.error(ApiRequestTask.class, "请求错误 url" + url, e);
            if (e.getStatusLine() != null &&
                    e.getStatusLine().getStatusCode() == 401) {
                result[0] = 401;
                Logger.debug(ApiRequestTask.class, "Token失效");
            }
            // The final code is the status from the exception's status line, 401 included, or 400
            // when there is none.
            result[0] = e.getStatusLine() != null ? e.getStatusLine().getStatusCode() : 400;
        } catch (YXGameSdkException e) {
            result[0] = e.getCode();
            Logger.error(ApiRequestTask.class, "请求错误 url" + url, e);
        } catch (Exception e) {
            Logger.error(ApiRequestTask.class, "请求错误  url" + url, e);
            result[0] = 400;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private T parseResult(String json) throws YXGameSdkException {
        // The raw body reaches the parser only when the parser handles results itself and no
        // result key is set. Otherwise the envelope is unwrapped first, even with a null parser,
        // so business errors still surface as codes.
        boolean isHandleResult = parser != null && parser.handleResult() && TextUtils.isEmpty(resultKey);
        String result = isHandleResult ? json : extractData(json, resultKey);
        T data = null;
        if (parser != null) {
            try {
                data = parser.parseResult(result);
            } catch (Exception e) {
                Logger.error(ApiRequestTask.class, "解析结果出错", e);
                // A parser failure falls back to errorResult and keeps status 200.
                data = parser.errorResult();
            }
        }
        return data;
    }

    private String extractData(String json, String keyName) throws YXGameSdkException {
        String result;
        try {
            JSONTokener token = new JSONTokener(json);
            result = json;

            // A nested gameResp object is unwrapped first: {"gameResp":{"code":1,"result":"x"}}
            // yields "x".
            JSONObject gameResp = (JSONObject) token.nextValue();
            if (gameResp.has("gameResp")) {
                gameResp = gameResp.getJSONObject("gameResp");
            }
            // Without a code field the whole body is returned unchanged.
            if (gameResp.has("code")) {
                int code = gameResp.getInt("code");
                // Both 200 and 1 mean success
                if (code == 200 || code == 1) {
                    if (TextUtils.isEmpty(keyName)) {
                        // With no key and no result field, the full body is returned.
                        if (gameResp.has("result")) {
                            result = gameResp.getString("result");
                        }
                    } else {
                        // A missing named key throws JSONException, which becomes error code 4. A
                        // nested object value comes back as its JSON text.
                        result = gameResp.getString(keyName);
                    }
                } else {
                    Logger.warn(ApiRequestTask.class, "business logic failed :" + result);
                    // Any other code, e.g. {"code":500}, raises a YXGameSdkException that
                    // doInBackground reports through getCode.
                    throw new YXGameSdkException(code, gameResp);
                }
            }
        } catch (JSONException e) {
            Logger.error(ApiRequestTask.class, "get data by key error", e);
            throw new YXGameSdkException(4, "解析JSON失败 :" + json);
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        // prepareParams leaves params non-null and holding the common params. The listener hook is
        // posted to the main handler rather than run on the current thread.
        prepareParams();
        if (listener != null) {
            Handlers.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onPreRequest();
                }
            });
        }
    }

    private void prepareParams() {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        UrlParams.appendCommonParamsMap(params);
    }

    /**
     * Hook for subclasses; the base request adds no headers.
     */
    protected t buildHeaders() {
        return null;
    }

    protected String fetchResponse() throws Exception {
        Logger.debug(ApiRequestTask.class, "mURL : " + url);
        z.a reqBuilder = new z.a();

        // Each param becomes a URL-encoded query parameter appended to any query already in the
        // URL.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param: params.entrySet()) {
                if (param != null) {
                    uri.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        reqBuilder.a(uri.build().toString());

        final t headers = buildHeaders();
        if (headers != null) {
            reqBuilder.a(headers);
        }

        return HttpClientHolder.call(reqBuilder.d())
                .b()
                .h()
                .g();
    }

    protected Map<String, String> getParams() {
        return params;
    }
}
