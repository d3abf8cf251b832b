/*
 * A unit of work that a queue prepares by setting info, state and handler before invoke runs it.
 * invoke counts the run, calls prepare and then doInBackground, and treats any thrown Throwable as
 * a failure. It then delivers failure or success and returns true; the exception is a successful
 * run that requested a reschedule, which returns false and delivers nothing. Async tasks that have
 * a handler get their results posted to it; other tasks are delivered directly. Success calls
 * onBeforeSuccess before onSuccess.
 */
package im.yixin.common.task;

import android.os.Handler;

/**
 * Task任务
 */
public abstract class Task {

    private static final String MARKER = "<>";
    private static final int MIN_RUNS = 1;

    /**
     * 构建描述
     * @param withState 是否附加状态信息
     * @return 描述
     */
    public final String describe(boolean withState) {
        // Example: an async task keyed "login" after two runs, with no reschedule pending, reads
        // B<T> K<login> C<2> P<F>.
        StringBuilder sb = new StringBuilder();
        sb.append(info);
        if (withState) {
            sb.append(" ").append(state);
        }
        return sb.toString();
    }

    public void onProgress(int code, Object value) {
    }

    /**
     * 执行失败后的异常回调
     * @param t 异常
     */
    protected void onError(Throwable t) {
    }

    /**
     * Task执行结果的回调
     * @param args 回调参数
     */
    protected void onSuccess(Object[] args) {
    }

    /**
     * 取消任务的执行
     */
    public void cancel() {
        // Only sets a flag, so a doInBackground call that is already running carries on; callers
        // check isCancelled themselves.
        state.cancelled = true;
    }

    protected void onFailure(Object[] args) {
    }

    /**
     * 是否是异步的任务
     * @return 是否是异步的
     */
    protected boolean isAsync() {
        return info.async;
    }

    /**
     * 获取唯一标识
     * @return 标识
     */
    protected String getKey() {
        return info.key;
    }

    /**
     * 获取Task的参数
     * @return 获取参数数组
     */
    protected Object[] getArgs() {
        return info.args;
    }

    /**
     * 任务是否已经取消的
     * @return 是否执行了取消操作
     */
    protected boolean isCancelled() {
        return state.cancelled;
    }

    /**
     * Task任务执行逻辑
     * @param args 参数
     * @return 回调结果
     */
    protected abstract Object[] doInBackground(Object[] args);

    /**
     * 获取已经执行的次数
     * @return 已执行次数
     */
    protected int getRunCount() {
        return state.runCount;
    }

    protected void onBeforeSuccess(Object[] args) {
    }

    protected void requestReschedule() {
        state.rescheduled = true;
    }

    protected final void succeed(Object[] args) {
        postResult(true, args);
    }

    protected final void fail(Object[] args) {
        postResult(false, args);
    }

    /**
     * 是否应该重试.执行次数大于1
     */
    protected boolean shouldRetry() {
        // Returns true from the second run on. On the first run it returns false and requests a
        // reschedule, so invoke returns false and the task can run again. Example: runCount 1
        // gives false plus a request, and runCount 2 gives true.
        int runCount = getRunCount();
        boolean reschedule = (runCount > MIN_RUNS);
        if (!reschedule) {
            requestReschedule();
        }
        return reschedule;
    }

    // 唯一拥有标志，以及Task参数
    TaskInfo info;
    TaskState state;

    // 调用Task
    boolean invoke() {
        Object[] results = null;

        // Updated before doInBackground so shouldRetry inside doInBackground sees this run, and a
        // flag left from the last run cannot keep the task alive.
        state.runCount += 1;
        state.rescheduled = false;

        try {
            prepare();
            results = doInBackground(info.args);
        } catch (Throwable t) {
            onError(t);
            state.failed = true;
        }

        // 执行失败或者未请求重新调度时，结束任务
        if (state.failed || !state.rescheduled) {
            if (state.failed) {
                fail(results);
            } else {
                succeed(results);
            }
            return true;
        } else {
            return false;
        }
    }

    Handler handler;

    // To be overridden by subclasses as needed
    protected void prepare() {
    }

    private final void postResult(final boolean success, final Object[] args) {
        // 异步，并且handler != null
        if (info.async && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(success, args);
                }
            });
        } else {
            deliver(success, args);
        }
    }

    private final void deliver(boolean success, Object[] args) {
        if (success) {
            onBeforeSuccess(args);
            onSuccess(args);
        } else {
            onFailure(args);
        }
    }

    @Override
    public String toString() {
        return describe(true);
    }

    /**
     * Mutable per-run bookkeeping; each enqueue replaces it with a fresh instance.
     */
    static class TaskState {
        // 是否执行失败
        boolean failed;
        // 是否已经取消
        boolean cancelled;
        // 已经执行次数
        int runCount;
        // 是否请求重试
        boolean rescheduled;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Renders as C<runCount> P<T or F>; e.g. C<1> P<T> after a first run that requested a
            // reschedule.
            builder.append("C").append(MARKER.charAt(0))
                    .append(runCount)
                    .append(MARKER.charAt(1)).append(" ");
            builder.append("P").append(MARKER.charAt(0))
                    .append(rescheduled ? "T" : "F")
                    .append(MARKER.charAt(1));
            return builder.toString();
        }
    }

    /**
     * Task描述
     */
    static class TaskInfo {
        // 是否异步
        boolean async;
        // 唯一标志
        String key;
        // 任务参数
        Object[] args;

        TaskInfo(boolean async, String key, Object[] args) {
            this.async = async;
            this.key = key;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("B").append(MARKER.charAt(0))
                    .append(this.async ? "T" : "F")
                    .append(MARKER.charAt(1)).append(" ");
            builder.append("K").append(MARKER.charAt(0))
                    .append(this.key)
                    .append(MARKER.charAt(1));
            return builder.toString();
        }
    }
}
