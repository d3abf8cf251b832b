package im.yixin.common.task;

/**
 * Task状态监听器
 */
public interface TaskListener {

    void onStepStart(Task task, Object[] args);

    void onStepEnd(Task task, Object[] args);
}
