/*
 * Sends the task's data as a request body instead of query parameters, reusing ApiRequestTask's
 * threading, envelope unwrapping and parsing. The body is either a prebuilt one from
 * FormBuilder.setBody or a form built from the task's params at fetch time.
 */
package im.yixin.gamesdk.f.request;

import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.network.HttpClientHolder;
import im.yixin.gamesdk.f.parser.ResultParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.aa;
import okhttp3.r;
import okhttp3.z;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FormRequestTask<T> extends ApiRequestTask<T> {

    private aa body;

    public static class FormBuilder<E> extends ApiRequestTask.Builder<E> {

        private aa body;

        public FormBuilder<E> setBody(aa body) {
            this.body = body;
            return this;
        }

        public FormRequestTask<E> buildRequest() {
            // Wraps the listener once more. A set body takes precedence, and in that case the
            // params map is not passed to the task.
            return this.body != null ?
                    new FormRequestTask<E>(url, body, resultKey, wrapListener(listener), parser) :
                    new FormRequestTask<E>(url, params, resultKey, wrapListener(listener), parser);
        }

        @Override
        public ApiRequestTask<E> build() {
            return buildRequest();
        }
    }

    public FormRequestTask(String url, Map<String, String> params,
                           String resultKey, YXGameRequestListener<T> listener, ResultParser<T> parser) {
        super(url, params, resultKey, listener, parser);
    }

    public FormRequestTask(String url, aa body,
                           String resultKey, YXGameRequestListener<T> listener, ResultParser<T> parser) {
        // Params start as null here. The parent's onPreExecute still creates a map of common
        // params, but fetchResponse ignores it when a body exists.
        super(url, null, resultKey, listener, parser);
        this.body = body;
    }


    @Override
    protected String fetchResponse() throws Exception {
        aa body = this.body;
        if (body == null) {
            // Without an explicit body, post the params as a form
            r.a formBuilder = new r.a();
            // This private prepareParams does not override the parent's private method of the same
            // name; it only copies getParams into name-value pairs.
            List<NameValuePair> params = prepareParams();
            if (params != null) {
                for (NameValuePair param: params) {
                    // Pairs with an empty name or value are dropped, so {a=1, b=""} sends only
                    // a=1.
                    if (param != null && !TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                        formBuilder.a(param.getName(), param.getValue());
                    }
                }
            }
            body = formBuilder.a();
        }

        z.a reqBuilder = new z.a();
        // The URL is used as given; no params are appended to it.
        reqBuilder.a(url).a(body);

        return HttpClientHolder.call(reqBuilder.d())
                .b()
                .h()
                .g();
    }

    private List<NameValuePair> prepareParams() {
        List<NameValuePair> valuePairs;
        Map<String, String> params = getParams();
        if (params == null) {
            valuePairs = new ArrayList<NameValuePair>();
        } else {
            valuePairs = new ArrayList<NameValuePair>(3);
            for (Map.Entry<String, String> param : params.entrySet()) {
                valuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        return valuePairs;
    }

}
