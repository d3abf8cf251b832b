/*
 * Holds a single OkHttpClient, created when the class loads, from which call() creates Calls. The
 * client carries two interceptors. One logs each request and its timing when debug logging is on.
 * The other rebuilds each request with common headers: a pair from MetaInfo.getHeader(), the
 * access token, the device IP and version values. Headers whose key or value is empty are left
 * out.
 */
package im.yixin.gamesdk.network;

import android.text.TextUtils;

import im.yixin.common.log.LogConfig;
import im.yixin.common.log.Logger;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.util.PreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 游戏SDK接口请求客户端
 * <p/>
 */
public class HttpClientHolder {

    /**
     * Built once in the static initializer and shared by every call.
     */
    private static OkHttpClient client;

    static {
        client = buildClient();
    }

    /**
     * The JSON string becomes the request body, labelled with the "application/json" type string.
     */
    public static RequestBody createJsonBody(String jsonStr) {
        return RequestBody.create(MediaType.a("application/json"), jsonStr);
    }

    public static Call call(Request request) {
        return client.newCall(request);
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Interceptor logAndProceedInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return logAndProceed(chain);
            }
        };
        builder.b(logAndProceedInterceptor);
        builder.a(createParamsInterceptor());
        return builder.c();
    }

    private static Response logAndProceed(Interceptor.Chain chain) throws
            IOException {
        Response response;
        // With debug logging off, the request is forwarded unchanged and nothing is logged or
        // timed.
        if (!LogConfig.isDebugEnabled()) {
            response = chain.proceed(chain.a());
        } else {
            Request request = chain.a();

            Logger.debug(HttpClientHolder.class, String.format("Sending %s on %s%n%s%n%s", request.a(), chain.b(), request.c(), request.b()));

            // Add debug information for this request
            long startNs = System.nanoTime();
            response = chain.proceed(request);
            // Elapsed nanoseconds are divided by 1e6 for milliseconds. For example, 2,500,000 ns
            // is logged as 2.5ms.
            long endNs = System.nanoTime();
            Logger.debug(HttpClientHolder.class, String.format("Received response for %s in %.1fms%n%s", response.a().a(), (endNs - startNs) / 1e6d, response.g()));
        }
        return response;
    }

    private static Interceptor createParamsInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Add common params to the headers of all requests
                Request originalRequest = chain.a();
                Request.Builder requestBuilder = originalRequest.f();

                Headers originalHeaders = originalRequest.c();
                Headers.Builder headersBuilder = originalHeaders.c();
                okhttp3.internal.http2.a header = MetaInfo.getHeader();
                addParamIfValid(headersBuilder, header.g.utf8(), header.h.utf8());

                // Add common params
                addParamIfValid(headersBuilder, "access_token", LoginManager.getInstance().getToken());
                addParamIfValid(headersBuilder, "ip", MetaInfo.getIp(SdkInitializer.getHostContext()));
                addParamIfValid(headersBuilder, "shell_version", "44");
                addParamIfValid(headersBuilder, "core_version", PreferenceUtil.getCurrentCoreVer());
                addParamIfValid(headersBuilder, "coreVer", String.valueOf(40));

                // Build new request
                requestBuilder.headers(headersBuilder.a());
                Request newRequest = requestBuilder.d();

                // The chain continues with the rebuilt request, so later interceptors and the
                // server see the added headers.
                return chain.proceed(newRequest);
            }
        };
    }

    // 安全地添加参数，只有值合法的时候再加
    private static void addParamIfValid(Headers.Builder builder, String key, String value) {
        // For example, key "ip" with an empty value adds nothing, and the request goes out without
        // that header.
        if (builder == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        builder.a(key, value);
    }
}
