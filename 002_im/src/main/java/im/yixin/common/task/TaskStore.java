package im.yixin.common.task;

import java.util.Collection;

/**
 * Task存储, 以key区分Task
 */
public interface TaskStore {

    /**
     * Returns the task kept under the same key, or the given one when it is new.
     */
    Task add(Task task);

    Task get(String key);

    Collection<Task> getAll();

    int size();

    Task remove(Task task);

    boolean contains(Task task);
}
