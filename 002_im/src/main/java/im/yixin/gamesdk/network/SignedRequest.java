/*
 * Sends a webview's request to the server as a form request. sendRequest takes the "params" field
 * from the JSON string it is given and sends it as the form field "content". It runs the request
 * through GameTaskManager.execute with a string parser. WebViewRequest adds a yx_game_sdk_webview
 * header to the headers of the base form request.
 */
package im.yixin.gamesdk.network;

import android.text.TextUtils;

import im.yixin.common.util.JsonParserUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.f.parser.ResultParser;
import im.yixin.gamesdk.f.parser.ResultParsers;
import im.yixin.gamesdk.f.request.FormRequestTask;
import im.yixin.util.SignatureUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONObject;

/**
 * 客户端Webview对服务器端的请求
 */
final public class SignedRequest {

    private static String signKey = null;


    /**
     * 发送请求
     *
     * @param url      url
     * @param params   参数
     * @param callback 回调
     */
    public static void sendRequest(String url, String params, final YXGameCallbackListener<String> callback) {
        //签名
        if (TextUtils.isEmpty(signKey)) {
            String sign = SignatureUtil.getSign(SdkInitializer.getHostContext(), SdkInitializer.getHostContext().getPackageName());
            signKey = sign.substring(0, 16);
        }
        HashMap<String, String> signMap = new HashMap<>();

        // The form map stays empty when params is null, cannot be parsed, or is an empty object.
        // For '{"params":"a=1"}' content is "a=1". For '{"other":1}' content is "".
        if (params != null) {
            JSONObject jsonObject = JsonParserUtil.parseJsonObject(params);
            if (jsonObject != null && jsonObject.length() != 0) {
                try {
                    String content;
                    if (JsonParserUtil.hasValidValue(jsonObject, "params")) {
                        content = jsonObject.getString("params");
                    } else {
                        content = "";
                    }
                    signMap.put("content", content);
                } catch (Exception e) {
                    // If reading the field throws, the map is left without content and the request
                    // is still sent.
                    e.printStackTrace();
                }
            }
        }
        WebViewRequest.WebViewRequestBuilder webViewRequests = new WebViewRequest.WebViewRequestBuilder();
        webViewRequests.setUrl(url);
        webViewRequests.setParams(signMap);
        webViewRequests.setCallback(callback);
        webViewRequests.setParser(ResultParsers.<String>stringParser());
        // This executes directly rather than through TaskQueue, so TaskQueue.clear does not drop
        // it.
        GameTaskManager.execute(webViewRequests.build());
    }

    /**
     * webview的请求，一般业务请求
     */
    static class WebViewRequest extends FormRequestTask<String> {

        public WebViewRequest(String url, Map<String, String> params, String resultKey, YXGameRequestListener<String> listener, ResultParser<String> resultParser) {
            super(url, params, resultKey, listener, resultParser);
        }

        /**
         * 构建请求头
         */
        @Override
        protected Headers buildHeaders() {
            // super.buildHeaders() may return null. In that case a fresh Headers.Builder is kept,
            // and the request carries only the marker header.
            Headers headers = super.buildHeaders();
            Headers.Builder headersBuilder = new Headers.Builder();
            if (headers != null) {
                headersBuilder = headers.c();
            }
            headersBuilder.a("yx_game_sdk_webview", "true");
            return headersBuilder.a();
        }

        static class WebViewRequestBuilder extends FormBuilder<String> {
            public WebViewRequest build() {
                // build() uses stringParser regardless of any parser set on the builder, and wraps
                // the listener through wrapListener.
                return new WebViewRequest(url, params, resultKey, wrapListener(listener), ResultParsers.<String>stringParser());
            }

            @Override
            public FormRequestTask<String> buildRequest() {
                // Routing the base builder's buildRequest to build() means generic FormBuilder
                // callers also get a WebViewRequest with the marker header.
                return build();
            }
        }
    }
}
