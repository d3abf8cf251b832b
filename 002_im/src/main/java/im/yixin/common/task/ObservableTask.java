/*
 * A task holding a list of TaskListener observers. Subclasses call the two notify methods to pass
 * this task and its result args to the registered observers.
 */
package im.yixin.common.task;

/**
 * Description: 被监听的Task
 */
public abstract class ObservableTask extends Task {

    private ObserverList observers = new ObserverList();

    public void addObserver(TaskListener observer) {
        observers.add(observer);
    }

    public void removeObserver(TaskListener observer) {
        observers.remove(observer);
    }

    protected final void notifySuccessObservers(Object[] args) {
        observers.onSuccess(this, args);
    }

    protected final void notifyFailureObservers(Object[] args) {
        observers.onFailure(this, args);
    }
}
