/*
 * Counts down whole ticks on a background java.util.Timer and delivers each tick on the main
 * thread. The timer task only posts MSG_TICK to a main-looper Handler. The handler decrements
 * remaining, cancels the timer once it reaches zero, and reports the new value to the listener.
 * Because the decrement and the listener both run on the main thread, the listener may touch UI
 * directly.
 */
package im.yixin.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    public static interface TickListener {

        public void onTick(int remaining);

    }

    private static final int MSG_TICK = 1;

    private Timer timer;

    private Handler handler;

    private int remaining;

    private TickListener listener;

    public CountdownTimer(TickListener listener) {
        this.listener = listener;
        setupHandler();
    }

    private void setupHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_TICK:
                    -- remaining;
                    checkFinished();
                    notifyTick(remaining);
                    break;
                default:
                    break;
                }
            }

            private void checkFinished() {
                if (remaining <= 0) {
                    // The timer is cancelled before notifyTick runs, and the listener still
                    // receives the final 0.
                    cancel();
                }
            }

        };
    }

    public void cancel() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and start builds a
            // new Timer.
            timer.cancel();
            timer = null;
        }
    }

    protected void notifyTick(int remaining) {
        if (listener != null) {
            listener.onTick(remaining);
        }
    }

    public void start(int seconds, int delay, int period) {
        // Restarting first drops any countdown already running.
        cancel();
        if (timer == null) {
            timer = new Timer();
        }
        remaining = seconds;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_TICK;
                    handler.sendMessage(msg);
                }
            }
        };
        // The starting value is reported at once, before the first delay elapses. start(3, 1000,
        // 1000) reports 3 immediately, then 2, 1 and 0 one second apart, and stops after 0.
        notifyTick(seconds);
        timer.schedule(task, delay, period);
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public boolean isFinished() {
        // True once the count reaches zero or after cancel, whichever comes first.
        return remaining <= 0 || timer == null;
    }

}
