/*
 * A TaskStore that hands each of its six operations straight to a wrapped store and returns that
 * store's result. Subclasses override single operations while inheriting the rest.
 */
package im.yixin.common.task;

import java.util.Collection;

/**
 * Description: 转发Task存储
 */
public class ForwardingStore implements TaskStore {

    private TaskStore delegate;

    /**
     * The store must be non-null, because every method calls it directly.
     */
    public ForwardingStore(TaskStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public Task add(Task task) {
        return delegate.add(task);
    }

    @Override
    public Task get(String key) {
        return delegate.get(key);
    }

    @Override
    public Collection<Task> getAll() {
        return delegate.getAll();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Task remove(Task task) {
        return delegate.remove(task);
    }

    @Override
    public boolean contains(Task task) {
        return delegate.contains(task);
    }
}
