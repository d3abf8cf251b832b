package im.yixin.common.task;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * 按名称限频: 同名任务在间隔内只运行一次
 */
public final class TaskQueue {

    public interface Callback {
        String getName();

        void run();
    }

    private static final HashMap<String, Long> lastRuns = new HashMap<>();

    /**
     * Runs the callback unless one of the same name ran less than interval ms ago; force runs it
     * anyway. Returns whether it ran, so the caller can fall back to what it has cached.
     */
    public static boolean enqueue(Callback callback, int interval, boolean force) {
        String name = callback.getName();
        long now = SystemClock.elapsedRealtime();
        synchronized (lastRuns) {
            Long last = lastRuns.get(name);
            if (!force && last != null && now - last < interval) {
                return false;
            }
            lastRuns.put(name, now);
        }
        callback.run();
        return true;
    }

    /**
     * Forgets every run, so each name may run again at once.
     */
    public static void clear() {
        synchronized (lastRuns) {
            lastRuns.clear();
        }
    }
}
