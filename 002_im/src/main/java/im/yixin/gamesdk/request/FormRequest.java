/*
 * Sends the request as a POST instead of HttpRequest2's GET with a query string. If a ready-made
 * RequestBody was given, it is posted as is. Otherwise the request params, including any defaults
 * added by prepare, become a url-encoded form, and entries with an empty name or value are left
 * out. FormRequestBuilder picks between the two constructors depending on whether setBody was
 * called.
 */
package im.yixin.gamesdk.request;

import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.net.HttpClientHolder;
import im.yixin.gamesdk.parser.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FormRequest<T> extends HttpRequest2<T> {
    /**
     * When set, fetchBody posts this body and ignores params, which the constructor passes to the
     * parent as null.
     */
    private RequestBody body;

    public FormRequest(String url, Map<String, String> params, String dataKey, YXGameRequestListener<T> listener, ResponseParser<T> parser) {
        super(url, params, dataKey, listener, parser);
    }

    public FormRequest(String url, RequestBody body, String dataKey, YXGameRequestListener<T> listener, ResponseParser<T> parser) {
        super(url, null, dataKey, listener, parser);
        this.body = body;
    }

    private List<NameValuePair> buildNameValuePairs() {
        Map<String, String> params = getParams();
        if (params == null) {
            return new ArrayList<>();
        }

        List<NameValuePair> pairs = new ArrayList<>(3);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        return pairs;
    }

    @Override
    protected String fetchBody() throws Exception {
        RequestBody requestBody = body;
        // Example: params {a=1, b=""} produce the form body a=1; b is dropped because its value is
        // empty.
        if (body == null) {
            FormBody.Builder builder = new FormBody.Builder();
            List<NameValuePair> pairs = buildNameValuePairs();
            if (pairs != null) {
                for (NameValuePair pair : pairs) {
                    if (pair != null && !TextUtils.isEmpty(pair.getName())
                            && !TextUtils.isEmpty(pair.getValue())) {
                        builder.add(pair.getName(), pair.getValue());
                    }
                }
            }

            requestBody = builder.build();
        }

        // Build okhttp request
        Request.Builder requestBuilder = new Request.Builder();
        // No headers from getHeaders are set on this request.
        requestBuilder.url(url).post(requestBody);

        // execute() runs the call synchronously, so this blocks the task's background thread until
        // the response body has been read.
        Call call = HttpClientHolder.newCall(requestBuilder.build());
        // Execute the request
        return call.execute().body().string();
    }

    public static class FormRequestBuilder<E> extends HttpRequestBuilder<E> {
        private RequestBody body;

        public FormRequestBuilder<E> setBody(RequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * A body set through setBody takes precedence, and the builder's params are then not used.
         */
        public FormRequest<E> buildFormRequest() {
            if (body != null) {
                    return new FormRequest<>(url, body, dataKey, listener, parser);
            } else {
                return new FormRequest<>(url, params, dataKey, listener, parser);
            }
        }

        @Override
        public HttpRequest2 build() {
            return buildFormRequest();
        }
    }

}
