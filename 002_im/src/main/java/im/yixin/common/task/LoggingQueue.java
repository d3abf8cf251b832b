/*
 * Wraps a task queue and builds a message with the task's description and state before forwarding
 * each reschedule.
 */
package im.yixin.common.task;

public class LoggingQueue extends ForwardingQueue {

    public LoggingQueue(TaskQueue2 delegate) {
        super(delegate);
    }

    private final void log(String message) {
    }

    @Override
    public void reschedule(Task task) {
        log("reschedule " + task.describe(true));
        super.reschedule(task);
    }
}
