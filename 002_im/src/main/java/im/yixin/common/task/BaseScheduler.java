/*
 * Dispatcher that hands every task, whatever it is, to the one ThreadPool2 given at construction.
 */
package im.yixin.common.task;

import java.util.concurrent.Executor;

/**
 * 所有Task都在同一个线程池中执行的分发器
 */
public class BaseScheduler extends Dispatcher {

    private final ThreadPool2 pool;

    public BaseScheduler(ThreadPool2 pool) {
        this.pool = pool;
    }

    @Override
    protected Executor getExecutor(Task task) {
        return pool;
    }
}
