/*
 * Merges concurrent GET requests for the same url when multi-request mode is on. A queue of
 * in-flight urls and a cache of timestamped responses decide each call: a caller whose url is in
 * flight, or who finds the queue full, sleeps and retries; a fresh cached response is returned
 * directly; otherwise the request goes through HttpUtil and the result is cached. With the mode
 * off or the retries used up, calls go straight to HttpUtil.
 */
package com.netease.httpdns.http;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.module.NAHttpEntity;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestManager {

    private static volatile RequestManager instance;

    private volatile Queue<String> mRequestQueue;
    private Map<String, NAHttpEntity> mRequestCache;

    private boolean isOpenMultiRequest = false;
    private int requestWaitTime;
    /**
     * Static, yet assigned from the options when the single instance is built; isExpire also uses
     * it to set the cache lifetime.
     */
    private static int MAX_RETRY_COUNT;

    private static final int DEFAULT_COUNT = 0;
    private static final int COLLECTION_SIZE = 8;
    private static final int REQUEST_ERROR_CODE = -1;

    private RequestManager() {
        mRequestQueue = new LinkedBlockingQueue<>(COLLECTION_SIZE);
        mRequestCache = new ConcurrentHashMap<>(COLLECTION_SIZE);

        // The options are read only here; if there are none, multi-request mode stays off.
        DnsOptions mOptions = HttpDnsService.getInstance().getOptions();
        if (mOptions != null) {
            isOpenMultiRequest = mOptions.isOpenMutiRequest();
            requestWaitTime = mOptions.getRequestWaitTime();
            MAX_RETRY_COUNT = mOptions.getRequestRetryCount();
        }
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public NAHttpEntity executeRequest(final String url, Map<String, String> requestParams, final RequestStatusListener listener) {

        return execute(url, requestParams, listener, DEFAULT_COUNT);
    }

    private NAHttpEntity execute(final String url, Map<String, String> requestParams, RequestStatusListener listener, int retryCount) {

        if (isOpenMultiRequest) {
            // Each wait raises retryCount, and once it reaches MAX_RETRY_COUNT the call bypasses
            // the queue and the cache. Example: with 3 retries a caller waits at most three times.
            if (isRetry(retryCount)) {
                if (mRequestQueue.contains(url)) {
                    requestWait();
                    return execute(url, requestParams, listener, retryCount + 1);
                } else {
                    if (isExpire(url)) {
                        // The queue holds at most 8 urls. When the url is already queued or the
                        // queue is full, the caller waits and retries.
                        if (!enqueue(url)) {
                            requestWait();
                            return execute(url, requestParams, listener, retryCount + 1);
                        }

                        NAHttpEntity response = HttpUtil.httpRequestWithGet(url, requestParams, listener);
                        // Both branches remove the url from the queue so that waiting callers can
                        // go ahead. A null result also reports REQUEST_ERROR_CODE, in addition to
                        // any callback made by HttpUtil.
                        if (response != null) {
                            response.setRequestTime(System.currentTimeMillis());
                            mRequestCache.put(url, response);
                            mRequestQueue.remove(url);
                            return response;
                        } else {
                            mRequestQueue.remove(url);
                            if (listener != null) {
                                listener.requestFailed(url, REQUEST_ERROR_CODE, "");
                            }
                            return null;
                        }
                    } else {
                        return mRequestCache.get(url);
                    }
                }
            } else {
                return HttpUtil.httpRequestWithGet(url, requestParams, listener);
            }
        } else {
            return HttpUtil.httpRequestWithGet(url, requestParams, listener);
        }
    }

    private boolean enqueue(String url) {
        synchronized (mRequestQueue) {
            // Checking and offering under one lock stops two threads from both queuing the same
            // url. offer returns false once the queue holds 8 urls.
            return !mRequestQueue.contains(url) && mRequestQueue.offer(url);
        }
    }

    private void requestWait() {
        if (isWait()) {
            try {
                // If the wait time is zero or less, the retry happens at once without sleeping.
                Thread.sleep(requestWaitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isExpire(String url) {
        NAHttpEntity response = mRequestCache.get(url);
        if (response == null) {
            return true;
        } else {
            long requestTime = response.getRequestTime();
            if (requestTime <= 0) {
                return true;
            }
            // A cached entry lives for MAX_RETRY_COUNT × requestWaitTime ms. Example: with 3
            // retries and 500 ms waits, a response stored at 10000 is served until 11500 and
            // evicted after that.
            if ((System.currentTimeMillis() - requestTime) > (MAX_RETRY_COUNT * requestWaitTime)) {
                mRequestCache.remove(url);
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean isRetry(int retryCount) {
        // A retry count of zero or less sends every call straight to HttpUtil.
        return MAX_RETRY_COUNT > 0 && retryCount < MAX_RETRY_COUNT;
    }

    private boolean isWait() {
        return requestWaitTime > 0;
    }
}
