/*
 * Keeps one registered task per key and runs tasks through a Dispatcher; async results are posted
 * to a Handler, which is the main looper's by default. enqueue fills in the task's info, state and
 * handler, registers the task, and dispatches it only if it was newly added. When invoke reports a
 * task finished, the dispatcher listener removes it. A task that asked for a rerun stays
 * registered until reschedule dispatches it again.
 */
package im.yixin.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

/**
 *
 *  Description:  基于 Handler 的Task队列
 *
 */
public class HandlerTaskQueue implements TaskQueue2 {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final TaskStore registry = new TaskRegistry();

    private final Dispatcher dispatcher;

    private final Handler handler;

    public HandlerTaskQueue(Dispatcher dispatcher) {
        this(dispatcher, MAIN_HANDLER);
    }

    public HandlerTaskQueue(Dispatcher dispatcher, Handler handler) {
        dispatcher.setListener(listener);
        this.dispatcher = dispatcher;
        this.handler = handler;
    }

    @Override
    public int size() {
        return registry.size();
    }

    @Override
    public Task get(String key) {
        return registry.get(key);
    }

    /**
     * 添加Task到Task队列，如果已经存在相同的key，则返回已经添加了的Task
     * @param async 是否异步
     * @param key 唯一标志
     * @param task 源Task
     * @param args 任务参数
     * @return 已添加的Task
     */
    @Override
    public Task enqueue(boolean async, String key, Task task, Object...args) {
        task.info = new Task.TaskInfo(async, key, args);  // 参数信息
        task.state = new Task.TaskState();  // 任务状态
        task.handler = handler;
        Task addedTask = registry.add(task);
        // When the key is already taken, the passed task is not dispatched, although its info and
        // state were overwritten; the caller receives the existing task.
        if (task == addedTask) {
            dispatcher.dispatch(task);
        }
        return addedTask;
    }

    @Override
    public void reschedule(Task task) {
        if (registry.contains(task)) {
            dispatcher.dispatch(task);
        }
    }

    @Override
    public void cancelAll() {
        Collection<Task> tasks = registry.getAll();

        for (Task task : tasks) {
            // Tasks that have run at least once are dropped from the registry. Tasks that have not
            // run yet stay registered, but are flagged as cancelled.
            if (task.getRunCount() > 0) {
                registry.remove(task);
            }

            task.cancel();
        }
    }

    @Override
    public void remove(Task task) {
        registry.remove(task);
    }

    private final Dispatcher.Listener listener = new Dispatcher.Listener() {

        @Override
        public void onFinished(Task task, boolean success) {
            if (success) {
                remove(task);
            }
        }
    };
}
