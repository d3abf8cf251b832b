/*
 * Process-wide uncaught-exception handler. It reports crashes whose message contains "im.yixin" to
 * DATracker and logs them. It then hands the crash on to whichever handler was the default before
 * install, so the app's own crash handling still runs.
 */
package im.yixin.gamesdk.tracker;

import com.netease.mobidroid.DATracker;

import im.yixin.common.log.Logger;

/**
 * 异常捕获，作为统计事件上报到Hubble
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "NCCrashHandler";

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    private Thread.UncaughtExceptionHandler previousHandler;
    private static CrashHandler instance;

    private CrashHandler() {
    }

    public void install() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // Crashes with a null message, or with no "im.yixin" in it, skip reporting but are still
        // forwarded below.
        if (ex.getMessage() != null && ex.getMessage().contains("im.yixin")) {
            DATracker.getInstance().trackException(new Exception(ex));
            Logger.log(CrashHandler.class, ex.getMessage());
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
