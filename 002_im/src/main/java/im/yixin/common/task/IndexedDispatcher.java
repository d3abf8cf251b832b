/*
 * Gets an executor from one of several dispatchers, chosen by selectIndex, which returns 0 unless
 * overridden.
 */
package im.yixin.common.task;

import java.util.concurrent.Executor;

/**
 *
 *  Description: 根据索引从多个分发器中选择Executor
 *
 */
public class IndexedDispatcher extends Dispatcher {

    private Dispatcher[] dispatchers;

    public IndexedDispatcher(Dispatcher...dispatchers) {
        this.dispatchers = dispatchers;
    }

    @Override
    protected Executor getExecutor(Task task) {
        int index = selectIndex(task);

        // An index outside the array, including any index when the array is empty, yields null;
        // Dispatcher then falls back to its default executor.
        if (index < 0 || index >= dispatchers.length) {
            return null;
        } else {
            return dispatchers[index].getExecutor(task);
        }
    }

    protected int selectIndex(Task task) {
        return 0;
    }
}
