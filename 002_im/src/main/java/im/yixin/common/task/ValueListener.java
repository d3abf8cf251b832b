package im.yixin.common.task;

/**
 * Description: 任务返回数据
 */
public class ValueListener<T> implements TaskListener {

    /**
     * Holds a value for subclasses; both callbacks do nothing.
     */
    protected T value;

    public ValueListener(T value) {
        this.value = value;
    }

    @Override
    public void onSuccess(Task task, Object[] args) {

    }

    @Override
    public void onFailure(Task task, Object[] args) {

    }
}
