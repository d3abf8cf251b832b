/*
 * Receives a task's outcome, onSuccess or onFailure, with an argument array.
 */
package im.yixin.common.task;

/**
 * Task状态监听器
 */
public interface TaskListener {

    void onSuccess(Task task, Object[] args);

    void onFailure(Task task, Object[] args);
}
