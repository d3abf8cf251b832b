/*
 * A TaskExecutor whose queue is a HandlerTaskQueue on the main-thread handler. It is fed by the
 * given Dispatcher, or otherwise by a NamedScheduler that is named when a name is passed.
 */
package im.yixin.common.task;

/**
 * Description: 默认的Task调度器
 */
public class DefaultTaskScheduler extends TaskExecutor {

    public DefaultTaskScheduler() {
        this(new NamedScheduler());
    }

    public DefaultTaskScheduler(Dispatcher dispatcher) {
        super(new HandlerTaskQueue(dispatcher));
    }

    public DefaultTaskScheduler(String threadName) {
        this(new NamedScheduler(threadName));
    }
}
