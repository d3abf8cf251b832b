package im.yixin.common.task;

/**
 * Description: 任务返回数据
 */
public class ValueListener<T> implements TaskListener {

    /**
     * Holds a value for subclasses; both step callbacks do nothing.
     */
    protected T value;

    public ValueListener(T value) {
        this.value = value;
    }

    @Override
    public void onStepStart(Task task, Object[] args) {

    }

    @Override
    public void onStepEnd(Task task, Object[] args) {

    }
}
