package com.bradaza.gcframework.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The timer of the logged-in account: its heartbeat and its anti-addiction play-time limit. A
 * logout cancels both.
 */
public class GCTimeDetectionGlobalManager {
    private static GCTimeDetectionGlobalManager instance;
    private Timer timer;

    public static synchronized GCTimeDetectionGlobalManager getInstance() {
        if (instance == null) {
            instance = new GCTimeDetectionGlobalManager();
        }
        return instance;
    }

    /**
     * Runs the task after delay, then every period when period is above 0.
     */
    public synchronized void schedule(TimerTask task, long delay, long period) {
        if (timer == null) {
            timer = new Timer(true);
        }
        if (period > 0) {
            timer.schedule(task, delay, period);
        } else {
            timer.schedule(task, delay);
        }
    }

    public synchronized void timeDetectionCancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
