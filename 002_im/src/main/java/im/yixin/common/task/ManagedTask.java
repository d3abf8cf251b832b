/*
 * Extends ObservableTask with generated descriptions, child tasks and scheduling through a
 * TaskExecutor. On success or failure, the before hook runs unless the task is cancelled; then
 * observers are notified, and then each attached child gets the same args. Cancellation also
 * cascades to the children. schedule subscribes a proxy listener to the child's results before
 * handing the child to the scheduler, so setScheduler must have been called first.
 */
package im.yixin.common.task;

import android.text.TextUtils;

import im.yixin.common.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可管理的Task
 */
public abstract class ManagedTask extends ObservableTask {

    private static final String BRACKETS = "()";
    private static final String TAG = "ManagedTask";

    /**
     * Builds text such as T(Name)I(3)E(details), with the E part only when describeExtra returns
     * non-empty text. Each call takes a fresh id from getTaskId.
     */
    static final String describeTask(ManagedTask task, Object... args) {
        String className = task.getName();
        String id = task.getTaskId();
        String details = task.describeExtra(args);
        StringBuilder builder = new StringBuilder();
        builder.append("T").append(BRACKETS.charAt(0)).append(className).append(BRACKETS.charAt(1));
        builder.append("I").append(BRACKETS.charAt(0)).append(id).append(BRACKETS.charAt(1));
        if (!TextUtils.isEmpty(details)) {
            builder.append("E").append(BRACKETS.charAt(0)).append(details).append(BRACKETS.charAt(1));
        }
        return builder.toString();
    }

    private static final void log(String message) {
        Logger.log(ManagedTask.class, message);
    }

    /**
     * Shared by all instances: successive getTaskId calls from any task return 0, 1, 2 and so on.
     */
    private static AtomicInteger idCounter = new AtomicInteger();

    private ArrayList<ManagedTask> children = new ArrayList<>();

    private final void addChild(ManagedTask child) {
        log("link " + describe(true));
        synchronized (children) {
            children.add(child);
        }
    }

    private TaskListener listeners;

    /**
     * Created lazily and reused for every scheduled child. Its callbacks reach the two-argument
     * onSuccess and onFailure hooks only while this task is not cancelled.
     */
    private final TaskListener getListenerProxy() {
        if (listeners == null) {
            listeners = new TaskListener() {

                @Override
                public void onSuccess(Task task, Object[] args) {
                    if (!isCancelled()) {
                        ManagedTask.this.onSuccess(task, args);
                    }
                }

                @Override
                public void onFailure(Task task, Object[] args) {
                    if (!isCancelled()) {
                        ManagedTask.this.onFailure(task, args);
                    }
                }
            };
        }

        return listeners;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    protected String getTaskId() {
        return Integer.toString(idCounter.getAndIncrement());
    }

    protected String describeExtra(Object...args) {
        return null;
    }

    protected void submit() {
        scheduler.submit(this);
    }

    protected String schedule(boolean async, ManagedTask task, Object...args) {
        // The child reports through the proxy.
        task.addObserver(getListenerProxy());
        return scheduler.execute(async, task, args);
    }

    protected void beforeSuccess(Object[] args) {

    }

    protected void onSuccess(Task task, Object[] args) {
    }

    protected void onFailure(Task task, Object[] args) {
    }

    @Override
    protected final void onSuccess(Object[] args) {
        // A cancelled task skips the before hook, but its observers and children are still
        // notified with the same args.
        if (!isCancelled()) {
            beforeSuccess(args);
        }
        notifySuccessObservers(args);

        synchronized (children) {
            for (ManagedTask child: children) {
                child.onSuccess(args);
            }
        }
    }

    protected void beforeFailure(Object[] args) {

    }

    @Override
    protected final void onFailure(Object[] args) {
        if (!isCancelled()) {
            beforeFailure(args);
        }
        notifyFailureObservers(args);

        synchronized (children) {
            for (ManagedTask child : children) {
                child.onFailure(args);
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();

        // Children are cancelled under the list lock, after this task's own cancelled flag is set.
        synchronized (children) {
            for (ManagedTask child: children) {
                child.cancel();
            }
        }
    }

    /**
     * Makes this task a child of the given one, so it receives that task's success, failure and
     * cancel calls.
     */
    final void attachTo(ManagedTask task) {
        task.addChild(this);
    }

    private TaskExecutor scheduler;

    final void setScheduler(TaskExecutor scheduler) {
        this.scheduler = scheduler;
    }
}
