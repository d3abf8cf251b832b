package im.yixin.common.task;

/**
 * Task队列: 按key登记Task并交给分发器执行
 */
public interface TaskQueue2 {

    int size();

    Task get(String key);

    /**
     * Returns the task already registered under key, or the given one once it is registered.
     */
    Task enqueue(boolean async, String key, Task task, Object... args);

    void reschedule(Task task);

    void cancelAll();

    void remove(Task task);
}
