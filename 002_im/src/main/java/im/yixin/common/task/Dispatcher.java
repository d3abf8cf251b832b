/*
 * Runs each Task on an Executor and reports its completion to a single Listener. dispatch picks an
 * executor and wraps the task so that invoke's result reaches the listener. Synchronous tasks, and
 * async tasks for which the subclass returns no executor, fall back to
 * ThreadPool2.DEFAULT_EXECUTOR.
 */
package im.yixin.common.task;

import java.util.concurrent.Executor;

/**
 * Task的分发器
 */
public abstract class Dispatcher {

    // 监听Task状态的监听器
    public interface Listener {
        void onFinished(Task task, boolean success);
    }

    // 根据Task属性选择合适的Executor来执行Task
    private final Executor selectExecutor(final Task task) {
        if (task.info.async) {
            Executor executor = getExecutor(task);
            if (executor != null) {
                return executor;
            }
        }
        return ThreadPool2.DEFAULT_EXECUTOR;
    }

    private final Runnable createTask(final Task task) {
        return new Runnable() {
            @Override
            public void run() {
                // invoke returns true when the task has finished and false when it asked to be run
                // again; that value reaches onFinished as success.
                boolean keep = task.invoke();
                if (listener != null) {
                    listener.onFinished(task, keep);
                }
            }
        };
    }

    protected abstract Executor getExecutor(Task task);

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void dispatch(final Task task) {
        Executor executor = selectExecutor(task);
        Runnable taskDecorator = createTask(task);
        executor.execute(taskDecorator);
    }
}
