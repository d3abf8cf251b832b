package im.yixin.common.task;

/**
 * 监听器列表, 把每个回调转给列表中的所有监听器
 */
public class ObserverList extends SynchronizedList<TaskListener> implements TaskListener {

    @Override
    public void onSuccess(Task task, Object[] args) {
        // A snapshot is walked, so listeners may add or remove themselves while being called.
        for (TaskListener listener : getItems()) {
            listener.onSuccess(task, args);
        }
    }

    @Override
    public void onFailure(Task task, Object[] args) {
        for (TaskListener listener : getItems()) {
            listener.onFailure(task, args);
        }
    }
}
