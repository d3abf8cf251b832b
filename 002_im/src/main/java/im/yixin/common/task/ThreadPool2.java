/*
 * Fixed-size executor whose threads are named after the pool and a running count, and which lets
 * every idle thread end, so an unused pool holds no threads.
 */
package im.yixin.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 命名线程池, 线程名为 "池名#序号"
 */
public class ThreadPool2 implements Executor {

    /**
     * 线程池策略: 线程数与空闲线程的存活时间
     */
    public static class Strategy {
        /**
         * Used as both core and maximum size, so with the unbounded queue the pool never grows
         * past it.
         */
        final int threads;
        final int keepAliveSeconds;

        public Strategy(int threads, int keepAliveSeconds) {
            this.threads = threads;
            this.keepAliveSeconds = keepAliveSeconds;
        }
    }

    public static final Strategy DEFAULT_STRATEGY = new Strategy(3, 60);

    /**
     * Shared pool of three threads, named "TP#Default#1" onward.
     */
    public static final Executor DEFAULT_EXECUTOR = new ThreadPool2("TP#Default", DEFAULT_STRATEGY);

    private final ThreadPoolExecutor executor;

    public ThreadPool2(final String name, Strategy strategy) {
        // Per-pool counter; numbering starts at 1 and keeps rising as timed-out threads are
        // replaced.
        final AtomicInteger count = new AtomicInteger();
        // Tasks beyond the thread count wait in the queue; idle threads end after keepAlive.
        executor = new ThreadPoolExecutor(strategy.threads, strategy.threads, strategy.keepAliveSeconds,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + "#" + count.incrementAndGet());
            }
        });
        // Also ends core threads after keepAlive; the JDK throws IllegalArgumentException here if
        // keepAliveSeconds is 0 or less.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
