/*
 * A TaskQueue2 that passes every call unchanged to a wrapped queue. Subclasses override single
 * operations and inherit the rest.
 */
package im.yixin.common.task;

/**
 *  Description: 转发Task队列
 *
 */
public class ForwardingQueue implements TaskQueue2 {

    private TaskQueue2 delegate;

    /**
     * The delegate is never checked, so it must be non-null.
     */
    public ForwardingQueue(TaskQueue2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Task get(String key) {
        return delegate.get(key);
    }

    @Override
    public Task enqueue(boolean async, String key, Task task, Object... args) {
        return delegate.enqueue(async, key, task, args);
    }

    @Override
    public void reschedule(Task task) {
        delegate.reschedule(task);
    }

    @Override
    public void cancelAll() {
        delegate.cancelAll();
    }

    @Override
    public void remove(Task task) {
        delegate.remove(task);
    }
}
