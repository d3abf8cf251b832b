/*
 * Holds the process-wide pool that runs HTTP tasks and builds error responses. get returns one
 * lazily created instance, and obtainExecutor creates its ThreadPoolExecutor on first use; any
 * work the pool rejects goes to a three-thread backup pool. The buildError methods fill only the
 * code and message of a new GameHttpResponse, from an HttpError, a numeric or string code, or a
 * GameCommonError.
 */
package im.yixin.gamesdk.http;

import android.util.Log;

import im.yixin.gamesdk.http.HttpRespConverter.GameCommonError;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpBuildFactory {

    private static final String TAG = "HttpMain";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT;
    /**
     * The pool grows past CORE_POOL_SIZE only once the 128-slot queue is full. For example, with 4
     * CPUs, 4 threads serve up to 128 queued tasks, up to 8 threads run after that, and any
     * further tasks are rejected.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT << 1;
    private static final int KEEP_ALIVE_SECONDS = 60;

    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public final Thread newThread(final Runnable r) {
            return new Thread(r, "GameThread #" + mCount.getAndIncrement());
        }
    };
    private static final ExecutorService sBackup = Executors.newFixedThreadPool(3);
    /**
     * Rejected tasks are not dropped but resubmitted to sBackup, whose own queue from
     * newFixedThreadPool is unbounded.
     */
    private static final RejectedExecutionHandler sRejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Log.d(TAG, "reject runnable");
            sBackup.submit(r);
        }
    };

    private ExecutorService mThreadPool;
    /**
     * volatile makes the double-checked creation in get publish a fully built instance.
     */
    private static volatile HttpBuildFactory instance;

    public static HttpBuildFactory get() {
        if (instance == null) {
            synchronized (HttpBuildFactory.class) {
                if (instance == null) {
                    instance = new HttpBuildFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first callers share one pool.
     */
    public synchronized ExecutorService obtainExecutor() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    sPoolWorkQueue, sThreadFactory, sRejectHandler);
        }
        return mThreadPool;
    }

    /**
     * For example, NOT_FOUND gives code "404" with its message.
     */
    public HttpUtil.GameHttpResponse buildError(HttpError errno) {
        return buildError(errno.code, errno.getMessage());
    }

    public HttpUtil.GameHttpResponse buildError(int http_code, String error_msg) {
        HttpUtil.GameHttpResponse resp = new HttpUtil.GameHttpResponse();
        resp.code = String.valueOf(http_code);
        resp.message = error_msg;
        return resp;
    }

    public HttpUtil.GameHttpResponse buildError(String code, String message) {
        HttpUtil.GameHttpResponse resp = new HttpUtil.GameHttpResponse();
        resp.code = code;
        resp.message = message;
        return resp;
    }

    public HttpUtil.GameHttpResponse buildGameError(GameCommonError error) {
        HttpUtil.GameHttpResponse resp = new HttpUtil.GameHttpResponse();
        resp.code = String.valueOf(error.mapperCode);
        resp.message = error.message;
        return resp;
    }
}
