/*
 * Runs request tasks on one lazily created NamedTaskExecutor, either directly through execute or
 * as keyed jobs offered to TaskQueue. The executor is static state shared by all callers, and
 * cancelAll acts on it only after it exists.
 */
package im.yixin.gamesdk.network;

import im.yixin.common.task.KeyedTask;
import im.yixin.common.task.NamedTaskExecutor;
import im.yixin.common.task.Task;
import im.yixin.common.task.TaskExecutor;
import im.yixin.common.task.TaskQueue;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.f.request.ApiRequestTask;

/**
 * 网络请求线程
 * <p/>
 */
public class GameTaskManager {

    /**
     * 线程队列控制器
     */
    private static TaskExecutor executor = null;

    /**
     * 执行网络请求
     *
     * @param task 请求操作
     */
    public static String execute(Task task) {
        // The class lock makes concurrent first calls create a single executor.
        synchronized (GameTaskManager.class) {
            if (executor == null) {
                createExecutor();
            }
        }

        // Returns whatever string the executor returns for the task, which is started with an
        // empty argument array.
        return executor.execute(task, new Object[0]);
    }

    /**
     * 停止所有网络请求
     */
    public static void cancelAll() {
        // Before the first execute there is no executor, so there is nothing to cancel.
        if (executor != null) {
            executor.cancelAll();
        }
    }

    /**
     * 提交嵌套任务到网络请求线程
     */
    public static <T> void submitTask(final KeyedTask task, boolean canCache, int priority, final T parameters, final YXGameCallbackListener<T> listener) {
        // Each job is keyed by the task key, and when run it executes the task through the shared
        // executor. If TaskQueue.offer returns false, a non-null listener is called immediately
        // with code 0 and the supplied parameters.
        if (!TaskQueue.offer(new TaskQueue.Job() {
            @Override
            public String getKey() {
                return task.getTaskKey();
            }

            @Override
            public void run() {
                GameTaskManager.execute(task);
            }
        }, priority, canCache) && listener != null) {
            listener.callback(0, parameters);
        }
    }

    /**
     * 提交普通信息到网络请求线程
     *
     * @param builder 请求数据构建者
     */
    public static void submitRequest(ApiRequestTask.Builder builder) {
        // The task is built here and executed right away, without passing through TaskQueue.
        execute(builder.build());
    }

    private static void createExecutor() {
        executor = new NamedTaskExecutor("YX_Game_Task_Manager");
    }
}
