/*
 * Runs SDK tasks on one shared TaskExecutor that is created lazily. Tasks run right away through
 * execute and submitBuilder, or later through TaskQueue via submit. shutdown throws the executor
 * away, so the next execute builds a fresh one.
 */
package im.yixin.gamesdk.net;

import im.yixin.common.task.CallbackTask;
import im.yixin.common.task.DefaultTaskScheduler;
import im.yixin.common.task.ManagedTask;
import im.yixin.common.task.TaskExecutor;
import im.yixin.common.task.TaskQueue;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.request.HttpRequest2;

public class TaskRunner {

    private static TaskExecutor taskManager;

    public static String execute(ManagedTask task) {
        // The class lock guards only the creation; the executor is then used outside the lock.
        synchronized (TaskRunner.class) {
            if (taskManager == null) {
                initManager();
            }
        }
        return taskManager.execute(task);
    }

    /**
     * Does nothing if no task has run yet. The next execute creates a new scheduler.
     */
    public static void shutdown() {
        synchronized (TaskRunner.class) {
            if (taskManager != null) {
                taskManager.shutdown();
                taskManager = null;
            }
        }
    }

    /**
     * Queues the task; when the queue does not take it, the listener receives failValue.
     */
    public static <T> void submit(final CallbackTask task, boolean force, int intervalMillis, T failValue,
                                  YXGameCallbackListener<T> listener) {
        // The queue holds this wrapper, and running it passes the task to execute, so the task
        // runs on whichever executor exists at that moment.
        TaskQueue.Callback callback = new TaskQueue.Callback() {
            @Override
            public String getName() {
                return task.getName();
            }

            @Override
            public void run() {
                TaskRunner.execute(task);
            }
        };
        if (!TaskQueue.enqueue(callback, intervalMillis, force)) {
            if (listener != null) {
                // Reported with code 0. Nothing is reported here when the queue accepts the task.
                listener.callback(0, failValue);
            }
        }
    }

    public static void submitBuilder(HttpRequest2.HttpRequestBuilder builder) {
        // Builds the request and executes it at once, bypassing TaskQueue.
        execute(builder.build());
    }

    private static void initManager() {
        taskManager = new DefaultTaskScheduler("YX_Game_Task_Manager");
    }
}
