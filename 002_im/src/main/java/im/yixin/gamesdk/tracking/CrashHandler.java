/*
 * Keeps a single process-wide uncaught-exception handler that reports crashes whose message
 * mentions "im.yixin" to DATracker and logs them. It then passes every exception on to whichever
 * default handler was in place before install().
 */
package im.yixin.gamesdk.tracking;

import com.netease.mobidroid.DATracker;

import im.yixin.common.log.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  private static final String TAG = "NCCrashHandler";

  /**
   * Created on first getInstance() call.
   */
  private static CrashHandler instance = null;
  /**
   * The handler that was the default when install() ran. It may be null, in which case the
   * exception goes no further.
   */
  private Thread.UncaughtExceptionHandler defaultHandler;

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

  private CrashHandler() {
  }

  public void install() {
    // Captured before replacing it so uncaughtException can still chain to it.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // A null message skips reporting but still reaches the previous handler.
    if (ex.getMessage() != null && ex.getMessage().contains("im.yixin")) {
      DATracker.getInstance().trackException(new Exception(ex));
      Logger.info(CrashHandler.class, ex.getMessage());
    }
    if (defaultHandler != null) {
      defaultHandler.uncaughtException(thread, ex);
    }
  }
}
