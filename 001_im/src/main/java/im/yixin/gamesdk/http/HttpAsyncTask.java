/*
 * Runs one HTTP request on a shared thread pool through AsyncTask and turns the outcome into a
 * GameHttpResponse. A Builder collects the URL, headers, queries, JSON body, method, converter and
 * callback, and createTask copies them into a task. scheduleDirect puts the task on the pool, and
 * run then starts the AsyncTask. Its doInBackground builds the OkHttp request, executes it
 * synchronously and maps the status and body into a response. Every outcome passes through
 * notifyResp before onPostExecute hands it to the callback, which lets blockingGet wait for the
 * same value on a worker thread using a lock and condition pair.
 */
package im.yixin.gamesdk.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import im.yixin.gamesdk.http.HttpRespConverter.GameCommonError;
import im.yixin.gamesdk.http.HttpUtil.GameHttpResponse;
import im.yixin.gamesdk.http.interceptor.HttpLoggingInterceptor;
import im.yixin.gamesdk.impl.FuncProvider;
import im.yixin.gamesdk.util.NetworkUtil;
import im.yixin.gamesdk.util.YXLogUtil;
import im.yixin.gamesdk.util.YXPreconditions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpAsyncTask<T> extends AsyncTask<Void, Void, HttpUtil.GameHttpResponse<T>> implements Runnable {

    /**
     * Shared by all tasks: both the Runnable step in scheduleDirect and the AsyncTask step in run
     * go to this same pool.
     */
    private static ExecutorService sExecutor = HttpBuildFactory.get().obtainExecutor();
    private static Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Written by the blockingGet receiver under the lock and read by the waiting thread; it stays
     * null until a response is delivered.
     */
    private GameHttpResponse<T> result;

    /**
     * Set only by blockingGet; while it is null, notifyResp just passes the response through.
     */
    private OnHttpRespReceiver<T> respReceiver;
    private HttpUtil.IResponseConvert<T> respConverter;
    private String url;
    private String bodyContent;
    private Context context;
    private OkHttpClient client;
    private boolean needSign;
    /**
     * When true the request is built with FORCE_CACHE, otherwise with FORCE_NETWORK.
     */
    private boolean useCache;
    private HttpMethod method;
    private HttpUtil.HttpCallback<T> callback;
    private HashMap<String, String> headers;
    private HashMap<String, Object> queries;

    /**
     * Created lazily in blockingGet together with lock, and null until then.
     */
    private Condition mCondition;
    private ReentrantLock lock;

    /**
     * Task-level defaults are POST and no signing; tasks made by Builder get the builder's values
     * instead, and the builder's signing default is true.
     */
    public HttpAsyncTask() {
        this.client = GameHttpClient.get().getHttpClient();
        this.method = HttpMethod.POST;
        this.needSign = false;
        this.useCache = false;
        this.headers = new HashMap<>();
        this.queries = new HashMap<>();
    }

    /**
     * Each instance can start only once, because AsyncTask throws IllegalStateException on a
     * second executeOnExecutor, so a task cannot be rescheduled.
     */
    @Override
    public void run() {
        executeOnExecutor(sExecutor);
    }

    /**
     * Every result of doInBackground goes through here, so a blockingGet waiter sees exactly the
     * value that onPostExecute later passes to the callback.
     */
    private GameHttpResponse<T> notifyResp(GameHttpResponse<T> resp) {
        if (respReceiver != null) { respReceiver.onRespReceived(resp);}
        return resp;
    }

    @Override
    protected GameHttpResponse<T> doInBackground(final Void... params) {
        Context ctx = fetchContext();
        // No request is made without a network; the caller gets CLIENT_NO_NETWORK (-2) at once.
        if (!NetworkUtil.isNetworkAvaliable(ctx)) {
            return notifyResp(HttpBuildFactory.get().buildError(HttpError.CLIENT_NO_NETWORK));
        }
        try {

            // The call runs synchronously because this method is already on a pool thread.
            Call call = client.newCall(buildRequest());
            Response response = call.execute();
            if (response.code() == HttpError.SUCCESS.code) {
                String body = response.body().string();
                // A body that is not a JSON object throws here and ends in the generic catch, so
                // the caller sees UNKNOWN rather than PARSE_ERROR.
                JSONObject jsonObject = new JSONObject(body);
                // Defaults to -100 when the body has no top-level code field; it only matters if
                // the parsed result reports failure.
                int businessErrCode = -100;
                if (jsonObject.has("code")) {
                    businessErrCode = jsonObject.getInt("code");
                }

                GameHttpResponse<T> result = null;
                // A custom converter replaces the Gson mapping entirely; if either one returns
                // null, the result is PARSE_ERROR (-3).
                if (respConverter != null) {
                    result = respConverter.onRespConverted(body);
                } else {
                    result = mapper(body);
                }
                if (result == null) {
                    return notifyResp(HttpBuildFactory.get().buildError(HttpError.PARSE_ERROR));
                }
                // A failed business result keeps its parsed fields, but its code is replaced by
                // the body's own code, e.g. a body with "code":1001 gives code "1001".
                if (!result.success()) {
                    YXLogUtil.e(String.format("http business error : %s", body));
                    result.code = String.valueOf(businessErrCode);
                }
                return notifyResp(result);
            } else {
                // After logging, control falls through to the status mapping below.
                HttpLoggingInterceptor.getInstance().logError(response);
            }

            // Statuses 400, 401, 403, 500 and 404 map to their HttpError. Any other status is
            // first looked up with GameCommonError.fetch, whose mapped code and message are used
            // when it finds one, and otherwise it becomes UNKNOWN (-1).
            HttpError errno = null;
            int code = response.code();
            if (code == HttpError.BAD_REQUEST.code) {
                errno = HttpError.BAD_REQUEST;
            } else if (code == HttpError.UN_AUTHORIZED.code) {
                errno = HttpError.UN_AUTHORIZED;
            } else if (code == HttpError.FORBIDDEN.code) {
                errno = HttpError.FORBIDDEN;
            } else if (code == HttpError.SERVER_ERROR.code) {
                errno = HttpError.SERVER_ERROR;
            } else if (code == HttpError.NOT_FOUND.code) {
                errno = HttpError.NOT_FOUND;
            } else {
                GameCommonError ge = GameCommonError.fetch(code);
                if (ge != null) {
                    return notifyResp(HttpBuildFactory.get().buildError(ge.mapperCode, ge.message));
                }
                errno = HttpError.UNKNOWN;
            }

            return notifyResp(HttpBuildFactory.get().buildError(errno));
        } catch (IOException e) {
            e.printStackTrace();
            return notifyResp(HttpBuildFactory.get().buildError(HttpError.CLIENT_NO_NETWORK));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifyResp(HttpBuildFactory.get().buildError(HttpError.UNKNOWN));
    }

    /**
     * Writes the sign header into this task's own header map, so repeated calls leave a single
     * copy of it.
     */
    public Request buildRequest() {
        Request.Builder request = new Request.Builder();
        if (needSign) {
            headers.put("xx-game-need-sign", "1");
        }

        request.cacheControl(useCache ? CacheControl.FORCE_CACHE : CacheControl.FORCE_NETWORK);
        request.url(appendQueries(this.url, this.queries));
        request.headers(Headers.of(headers));

        if (this.method == HttpMethod.GET) {
            request.get();
        } else if (this.method == HttpMethod.HEAD) {
            request.head();
        } else {
            // Every method other than GET and HEAD carries a JSON body, an empty one when no body
            // was set; method.name() is used as the HTTP verb.
            request.method(method.name(), RequestBody.create(JSON_MEDIA_TYPE, bodyContent == null ? "" : bodyContent));
        }

        return request.build();
    }

    public String appendQueries(String url, HashMap<String, Object> queries) {
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        if (queries == null || queries.size() == 0) {
            return url;
        }
        int i = 0;
        StringBuilder appendStringB = new StringBuilder();
        for (Map.Entry<String, Object> entry : queries.entrySet()) {
            appendStringB.append(String.format("%1$s=%2$s", encodeQuery(safety2String(entry.getKey())), encodeQuery(safety2String(entry.getValue()))));
            // The counter keeps a separator off the last pair.
            if (i != queries.size() - 1) {
                appendStringB.append("&");
            }
            i++;
        }

        // Joins onto any existing query string: a trailing ? or & is reused, a URL that already
        // contains ? gets &, and otherwise ? starts the query.
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + appendStringB.toString();
        } else if (url.contains("?")) {
            return url + "&" + appendStringB.toString();
        } else {
            return url + "?" + appendStringB.toString();
        }
    }

    private String safety2String(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    private String encodeQuery(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * AsyncTask runs this on the main thread; the callback receives the same value notifyResp saw,
     * error responses included.
     */
    @Override
    protected void onPostExecute(GameHttpResponse<T> http_result) {
        if (callback != null) {
            callback.onResponse(http_result);
        }
    }

    /**
     * Collects request settings, with defaults of POST, signing on and no cache; each createTask
     * call produces an independent task.
     */
    public static class Builder<T> {
        private boolean useCache;
        private String url;
        private boolean _needSign;
        private HashMap<String, String> headers;
        private HashMap<String, Object> queries;
        private String bodyContent;
        private HttpUtil.HttpCallback<T> httpCallback;
        private HttpUtil.IResponseConvert<T> converter;
        private HttpMethod method;

        public Builder() {
            useCache = false;
            _needSign = true;
            headers = new HashMap<>();
            queries = new HashMap<>();
            httpCallback = null;
            method = HttpMethod.POST;
        }

        public Builder url(String urlStr) {
            url = urlStr;
            return this;
        }

        @Deprecated
        public Builder needSign(boolean needSign) {
            this._needSign = needSign;
            return this;
        }

        @Deprecated
        public Builder useCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addHeaders(HashMap<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Builder addQueryParam(String key, Object value) {
            queries.put(key, value);
            return this;
        }

        public Builder addQueries(HashMap<String, Object> queries) {
            this.queries.putAll(queries);
            return this;
        }

        public Builder setConverter(HttpUtil.IResponseConvert<T> respConverter) {
            this.converter = respConverter;
            return this;
        }

        public <T> Builder setJsonBody(T content) {
            try {
                this.bodyContent = sGson.toJson(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setCallback(HttpUtil.HttpCallback<T> httpCallback) {
            this.httpCallback = httpCallback;
            return this;
        }

        public Builder setHttpMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        /**
         * Headers and queries are copied into the task's own maps, so later builder changes don't
         * reach tasks already created.
         */
        public HttpAsyncTask<T> createTask() {
            HttpAsyncTask<T> homeHttpTask = new HttpAsyncTask<T>();
            homeHttpTask.method = method;
            homeHttpTask.callback = httpCallback;
            homeHttpTask.bodyContent = bodyContent;
            homeHttpTask.useCache = useCache;
            homeHttpTask.headers.putAll(headers);
            homeHttpTask.queries.putAll(queries);
            homeHttpTask.needSign = _needSign;
            homeHttpTask.url = url;
            homeHttpTask.respConverter = converter;
            return homeHttpTask;
        }
    }

    /**
     * Does not wait for the request: the pool runs run(), which then starts the AsyncTask on the
     * same pool.
     */
    public void scheduleDirect() {
        // When the pool is shut down, the task is not run; only a waiting blockingGet caller gets an error.
        if (sExecutor.isShutdown()) {
            notifyResp(HttpBuildFactory.get().buildError(HttpError.UNKNOWN));
            return;
        }
        sExecutor.execute(this);
    }

    /**
     * The returned Future completes once run has handed the task to AsyncTask, not when the
     * response arrives; null means the pool was shut down.
     */
    @Deprecated
    public Future<?> schedulePending() {
        if (sExecutor.isShutdown()) {
            return null;
        }
        return sExecutor.submit(this);
    }

    /**
     * Parses the whole body into GameHttpResponse with sGson; any parse error returns null, which
     * doInBackground turns into PARSE_ERROR.
     */
    private GameHttpResponse<T> mapper(String body) {
        try {
            return sGson.fromJson(body, new TypeToken<GameHttpResponse<T>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must be called off the UI thread and blocks until notifyResp delivers a response; the
     * registered callback is still invoked afterwards through onPostExecute.
     */
    public GameHttpResponse<T> blockingGet() {
        YXPreconditions.checkWorkThread(String.format("method of %1$s.blockingGet can't be invoke on UI-Thread!!", HttpAsyncTask.class.getSimpleName()));
        setRespReceiver(new OnHttpRespReceiver<T>() {
            @Override
            public void onRespReceived(GameHttpResponse<T> resp) {
                lock.lock();
                try {
                    result = resp;
                    mCondition.signal();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
            }
        });

        // the lock must exist before the task can deliver its response
        if (lock == null) {
            lock = new ReentrantLock();
            mCondition = lock.newCondition();
        }
        scheduleDirect();
        lock.lock();
        try {
            // If the response arrived between scheduling and taking the lock, result is already
            // set and no wait happens; a signal sent with no waiter would otherwise be lost.
            if (result == null) {
                mCondition.await();
            }
            if (result == null) {
                return null;
            }
            return result;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * Resolves the context once from FuncProvider and reuses it on later calls.
     */
    private Context fetchContext() {
        if (context == null) {
            context = FuncProvider.get().provideContext();
        }
        return context;
    }

    private void setRespReceiver(OnHttpRespReceiver<T> receiver) {
        this.respReceiver = receiver;
    }

    /**
     * Private hook through which blockingGet receives each result on the worker thread.
     */
    private interface OnHttpRespReceiver<Result> {
        void onRespReceived(GameHttpResponse<Result> result);
    }
}
