/*
 * Runs pay tasks on one shared scheduler named Pay_Task_Manager, created on first use, and returns
 * the id that cancelTask accepts.
 */
package im.yixin.paysdk.paygate;

import im.yixin.common.task.DefaultTaskScheduler;
import im.yixin.common.task.ManagedTask;
import im.yixin.common.task.TaskExecutor;
import im.yixin.paysdk.paygate.request.SignedRequest;

public class PayTaskManager {

    private static TaskExecutor taskManager;

    public static String runTask(ManagedTask task) {
        // The lock makes concurrent first calls create only one scheduler.
        synchronized (PayTaskManager.class) {
            if (taskManager == null) {
                initManager();
            }
        }
        return taskManager.execute(task);
    }

    public static String runTaskOf(SignedRequest.Builder builder) {
        // Builds the signed request and hands it to runTask.
        return runTask(builder.build());
    }

    private static void initManager() {
        taskManager = new DefaultTaskScheduler("Pay_Task_Manager");
    }

    public static void cancelTask(String taskId) {
        taskManager.cancel(taskId);
    }
}
