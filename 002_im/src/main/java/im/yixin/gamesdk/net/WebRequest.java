/*
 * Sends form requests on behalf of web views. sendWebRequest turns the page's JSON argument into a
 * "content" form field and runs a WebViewRequest, which adds a web-view marker header to the usual
 * headers and parses the body as a string. The request is executed at once through TaskRunner, not
 * through TaskQueue.
 */
package im.yixin.gamesdk.net;

import android.text.TextUtils;

import im.yixin.common.util.JsonUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.parser.ResponseParser;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.FormRequest;
import im.yixin.gamesdk.request.HttpRequest2;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.util.SignatureUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONObject;

public final class WebRequest {
    /**
     * Computed once from the host app's signature for its own package name, cut to the first 16
     * characters, and then kept in this static field.
     */
    private static String signKey;

    /**
     * Sends a web view request; the "params" value of the JSON argument is posted as "content".
     */
    public static void sendWebRequest(String address, String param, YXGameCallbackListener<String> listener) {
        if (TextUtils.isEmpty(signKey)) {
            signKey = SignatureUtil.getSign(PluginHost.getHostContext(), PluginHost.getHostContext().getPackageName()).substring(0, 16);
        }
        HashMap<String, String> params = new HashMap<>();
        // A null argument, or one that parses to null or to an empty object, leaves params empty.
        // A missing or null "params" key posts content as an empty string; for example,
        // {"params":"abc"} posts content=abc.
        if (param != null) {
            JSONObject paramsObject = JsonUtil.parseJsonObject(param);
            if (paramsObject != null && paramsObject.length() != 0) {
                try {
                    String paramsEncode = JsonUtil.hasNonNullValue(paramsObject, "params") ? paramsObject.getString("params") : "";
                    params.put("content", paramsEncode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        WebViewRequest.WebViewRequestBuilder builder = new WebViewRequest.WebViewRequestBuilder();
        builder.setUrl(address);
        builder.setParams(params);
        builder.setListener(listener);
        // buildWebViewRequest does not use this; it always passes stringParser itself.
        builder.setParser(ResultParsers.stringParser());
        TaskRunner.execute(builder.buildWebViewRequest());
    }

    static class WebViewRequest extends FormRequest<String> {

        public WebViewRequest(String url, Map<String, String> params, String dataKey, YXGameRequestListener<String> listener, ResponseParser<String> parser) {
            super(url, params, dataKey, listener, parser);
        }

        @Override
        protected Headers getHeaders() {
            // The base headers are kept when present; otherwise the marker header goes into a new,
            // empty header set.
            Headers headers = super.getHeaders();
            Headers.Builder builder = new Headers.Builder();
            if (headers != null) {
                builder = headers.newBuilder();
            }
            builder.add("yx_game_sdk_webview", "true");
            return builder.build();
        }

        static class WebViewRequestBuilder extends FormRequest.FormRequestBuilder<String> {
            public WebViewRequest buildWebViewRequest() {
                return new WebViewRequest(url, params, dataKey, listener, ResultParsers.stringParser());
            }

            /**
             * Both build paths return a WebViewRequest, so the marker header is added whichever
             * one the caller uses.
             */
            @Override
            public FormRequest buildFormRequest() {
                return buildWebViewRequest();
            }

            @Override
            public HttpRequest2 build() {
                return buildWebViewRequest();
            }
        }
    }
}
