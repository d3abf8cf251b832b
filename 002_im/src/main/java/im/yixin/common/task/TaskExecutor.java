package im.yixin.common.task;

/**
 * Task执行器: 以Task描述为key将Task放入队列
 */
public class TaskExecutor {

    private final TaskQueue2 queue;

    private volatile boolean shutdown;

    public TaskExecutor(TaskQueue2 queue) {
        this.queue = queue;
    }

    /**
     * Runs the task in the background and delivers its result on the queue's handler.
     */
    public String execute(ManagedTask task, Object... args) {
        return execute(true, task, args);
    }

    /**
     * Returns the task's key. While a task with the same key is still queued or running, this one
     * is not run. After shutdown nothing runs and null is returned.
     */
    public String execute(boolean async, ManagedTask task, Object... args) {
        if (shutdown) {
            return null;
        }
        String key = ManagedTask.describeTask(task, args);
        task.setScheduler(this);
        queue.enqueue(async, key, task, args);
        return key;
    }

    /**
     * Runs a registered task again, as ManagedTask.submit asks.
     */
    public void submit(ManagedTask task) {
        if (!shutdown) {
            queue.reschedule(task);
        }
    }

    public void cancel(String key) {
        Task task = queue.get(key);
        if (task != null) {
            task.cancel();
            queue.remove(task);
        }
    }

    public void cancelAll() {
        queue.cancelAll();
    }

    /**
     * Cancels every task; this executor runs nothing afterwards.
     */
    public void shutdown() {
        shutdown = true;
        queue.cancelAll();
    }
}
