/*
 * Supplies Handlers. Static getters give a cached main-thread handler. The singleton instance
 * gives handlers on background HandlerThreads, each started once per name and then reused. Every
 * getHandler call returns a new Handler bound to the cached thread's looper, and the threads are
 * kept for the life of the instance.
 */
package im.yixin.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 提供主线程 Handler 及按名称复用的 HandlerThread
 */
public final class TaskExecutors {

    public static final String DEFAULT_NAME = "Default";

    private static TaskExecutors instance;

    public static synchronized TaskExecutors getInstance() {
        if (instance == null) {
            instance = new TaskExecutors();
        }

        return instance;
    }

    private static Handler mainHandler;

    public static final Handler getMainThreadHandler () {
        // getMainHandler fills the same cached field, so once either getter has created the
        // handler, both return it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public static final Handler createMainHandler(Context context) {
        return new Handler(context.getMainLooper());
    }

    public static final Handler getMainHandler(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }

        return mainHandler;
    }

    private final HashMap<String, HandlerThread> threads = new HashMap<>();

    private final HandlerThread getThread(String key) {
        synchronized (threads) {
            HandlerThread thread = threads.get(key);

            if (thread == null) {
                thread = new HandlerThread(threadName(key));
                thread.start();
                threads.put(key, thread);
            }

            return thread;
        }
    }

    private static final String threadName(String key) {
        StringBuilder builder = new StringBuilder();
        // An empty or null key names the thread HT-Default, while key "io" gives HT-io; the map is
        // still keyed by the raw key.
        builder.append("HT").append("-").append(TextUtils.isEmpty(key) ? DEFAULT_NAME : key);
        return builder.toString();
    }

    public final Handler getHandler(String key) {
        HandlerThread thread = getThread(key);
        return new Handler(thread.getLooper());
    }

    public final Handler getDefaultHandler() {
        return getHandler(DEFAULT_NAME);
    }

    private TaskExecutors() {
    }
}
