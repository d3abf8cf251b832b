/*
 * Forwards a successful task's result code and value to an optional ResultListener, together with
 * the task's key.
 */
package im.yixin.common.task;

/**
 * Task的回调
 */
public abstract class CallbackTask extends ManagedTask {

    private ResultListener listener;

    public CallbackTask() {
    }

    public CallbackTask(ResultListener listener) {
        this.listener = listener;
    }

    private void notifyListener(int code, Object object) {
        if (listener != null) {
            listener.onResult(getKey(), code, object);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void beforeSuccess(Object[] args) {
        // Success args are read as [code, value]: args[0] is unboxed to int and args[1] is passed
        // on. A null array or a null code sends nothing.
        if (args != null && args[0] != null) {
            int code = (int) args[0];
            notifyListener(code, args[1]);
        }
    }
}
