/*
 * Logs each OkHttp request and its response through a Logger, then passes the request on
 * unchanged. The level comes from setLevel and can be changed per URL by a LevelOverride. NONE
 * sends nothing to the logger. BASIC logs the request line and the status line with the elapsed
 * time, HEADERS adds each header, and BODY also adds the request and response bodies. logError
 * writes a status line for a response outside the chain.
 */
package im.yixin.gamesdk.http.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 请求日志拦截器，每个请求的日志级别可由{@link LevelOverride}按url调整
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    public interface Logger {
        void log(String message, HttpUrl httpUrl);
    }

    public interface LevelOverride {
        Level getLevel(HttpUrl httpUrl, Level level);
    }

    /**
     * Assigned by each constructor call, so it stays null until an interceptor is built.
     */
    private static HttpLoggingInterceptor sInstance;

    private final Logger logger;
    private final LevelOverride levelOverride;
    /**
     * volatile so a level set from one thread is seen by requests running on OkHttp's threads; it
     * stays NONE until setLevel is called.
     */
    private volatile Level level = Level.NONE;

    /**
     * The latest interceptor built becomes the one {@link #getInstance()} returns.
     */
    public HttpLoggingInterceptor(Logger logger, LevelOverride levelOverride) {
        this.logger = logger;
        this.levelOverride = levelOverride;
        sInstance = this;
    }

    public static HttpLoggingInterceptor getInstance() {
        return sInstance;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // The override receives the global level and returns the one to use for this URL; with no
        // override the global level applies.
        Level current = levelOverride != null ? levelOverride.getLevel(url, level) : level;
        if (current == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = current == Level.HEADERS || current == Level.BODY;
        boolean logBody = current == Level.BODY;

        logger.log("--> " + request.method() + " " + url, url);
        if (logHeaders) {
            logHeaders(request.headers(), url);
        }
        if (logBody && request.body() != null) {
            // The request body is copied into a buffer so it can be logged as UTF-8 text; the
            // request still goes to proceed with its own body.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(buffer.readUtf8(), url);
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log("<-- HTTP FAILED: " + e, url);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        logger.log("<-- " + response.code() + " " + response.message() + " " + url + " (" + tookMs + "ms)", url);
        if (logHeaders) {
            logHeaders(response.headers(), url);
        }
        if (logBody && response.body() != null) {
            // peekBody reads a copy of the body, so the response handed back can still be read in
            // full.
            logger.log(response.peekBody(Long.MAX_VALUE).string(), url);
        }
        return response;
    }

    /**
     * Logs a response that is not 200, whatever the level.
     */
    public void logError(Response response) {
        HttpUrl url = response.request().url();
        logger.log("<-- " + response.code() + " " + response.message() + " " + url, url);
    }

    private void logHeaders(Headers headers, HttpUrl url) {
        for (int i = 0; i < headers.size(); i++) {
            logger.log(headers.name(i) + ": " + headers.value(i), url);
        }
    }
}
