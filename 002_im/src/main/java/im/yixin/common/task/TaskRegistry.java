/*
 * A TaskStore mapping each key to at most one task, with every access synchronized on the map. add
 * keeps the first task registered for a key and returns it, so callers detect a duplicate by
 * comparing the result with the task they passed. remove and contains work by key, not by task
 * identity.
 */
package im.yixin.common.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Description: Task存储
 */
public class TaskRegistry implements TaskStore {

    public HashMap<String, Task> tasksByKey = new HashMap<>();

    @Override
    public Task add(Task task) {
        String key = task.getKey();

        synchronized (tasksByKey) {
            Task existingTask = tasksByKey.get(key);
            if (existingTask == null) {
                tasksByKey.put(key, task);
            } else {
                task = existingTask;
            }

            return task;
        }
    }

    @Override
    public Task get(String key) {
        synchronized (tasksByKey) {
            return tasksByKey.get(key);
        }
    }

    @Override
    public Collection<Task> getAll() {
        synchronized (tasksByKey) {
            return new ArrayList<>(tasksByKey.values());
        }
    }

    @Override
    public int size() {
        synchronized (tasksByKey) {
            return tasksByKey.size();
        }
    }

    @Override
    public Task remove(Task task) {
        // Because removal goes by key, a different task registered under the same key is removed
        // as well.
        String key = task.getKey();
        synchronized (tasksByKey) {
            return tasksByKey.remove(key);
        }
    }

    @Override
    public boolean contains(Task task) {
        String key = task.getKey();
        synchronized (tasksByKey) {
            return tasksByKey.containsKey(key);
        }
    }
}
