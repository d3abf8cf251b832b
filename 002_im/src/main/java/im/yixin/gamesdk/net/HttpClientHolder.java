/*
 * Holds the one OkHttpClient the SDK's requests are sent on, and wraps each call with common
 * headers and, in debug builds, logging. headerInterceptor is an application interceptor, so it
 * runs before the network interceptor. That means the headers seen by logAround already include
 * access_token, which is why logAround strips it from both the URL and the header list before
 * printing.
 */
package im.yixin.gamesdk.net;

import android.text.TextUtils;

import im.yixin.common.log.DebugUtil;
import im.yixin.common.log.Logger;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.util.PreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.Header;

public class HttpClientHolder {

    /**
     * Built once when the class loads and shared by every newCall.
     */
    private static OkHttpClient client = buildClient();

    public static Call newCall(Request request) {
        return client.newCall(request);
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // As a network interceptor it runs for each network attempt, where chain.connection() is
        // available for the log line.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return logAround(chain);
            }
        });
        builder.addInterceptor(headerInterceptor());
        return builder.build();
    }

    public static RequestBody jsonBody(String json) {
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    private static Interceptor headerInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder newRequestBuilder = request.newBuilder();
                // Starts from the request's existing headers, so headers set by the caller are
                // kept. The new ones are appended with add, so a name already present gains a
                // second value.
                Headers.Builder newHeaderBuilder = request.headers().newBuilder();
                Header metaInfoHeader = MetaInfo.getHeader();
                addHeader(newHeaderBuilder, metaInfoHeader.name.utf8(), metaInfoHeader.value.utf8());
                addHeader(newHeaderBuilder, "access_token", AuthManager.getInstance().getToken());
                addHeader(newHeaderBuilder, "ip", MetaInfo.getIp(PluginHost.getHostContext()));
                addHeader(newHeaderBuilder, "shell_version", "53");
                addHeader(newHeaderBuilder, "core_version", PreferenceUtil.getCurrentCoreVer());
                addHeader(newHeaderBuilder, "coreVer", String.valueOf(49));
                newRequestBuilder.headers(newHeaderBuilder.build());
                return chain.proceed(newRequestBuilder.build());
            }
        };
    }

    private static Response logAround(Interceptor.Chain chain) throws IOException {
        // Outside debug builds, the request passes through with no logging or timing.
        if (!DebugUtil.isDebug()) {
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        Logger.debug(HttpClientHolder.class,
                String.format("Sending %s on %s%n%s%n%s", redactedUrl(request.url()), chain.connection(),
                        request.headers().newBuilder().removeAll("access_token").build(), request.method()));

        // Only proceed is timed, in nanoseconds, then divided by 1e6 for milliseconds; for
        // example, 12,345,678 ns prints as 12.3ms.
        long t1 = System.nanoTime();
        Response response = chain.proceed(chain.request());
        long t2 = System.nanoTime();
        Logger.debug(HttpClientHolder.class, String.format("Received response for %s in %.1fms%n%s",
                redactedUrl(response.request().url()), (t2 - t1) / 1e6d, response.headers()));
        return response;
    }

    // Keeps the access token out of the log output
    private static HttpUrl redactedUrl(HttpUrl url) {
        return url.newBuilder().removeAllQueryParameters("access_token").build();
    }

    /**
     * The header is skipped when its name or value is empty, so a missing token or IP leaves that
     * header out rather than sending it blank.
     */
    private static void addHeader(Headers.Builder builder, String name, String value) {
        if (builder != null && !TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            builder.add(name, value);
        }
    }
}
