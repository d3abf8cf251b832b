/*
 * Wraps android.util.Log with one cached Logger per tag and static shortcuts that log through a
 * named Logger or the default "YXGameSDK" one. Each call checks the global isLoggable switch, then
 * writes the message framed as ">>> msg <<<". tag() puts a one-time tag in a thread-local slot of
 * the Logger cached under the empty tag, and that thread's next log call through it takes and
 * clears the slot.
 */
package im.yixin.gamesdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class YXLogUtil {

	private static final String LOGGER_TAG_DEFAULT = "YXGameSDK";

	private interface LoggerFactory {
		Logger provideLogger(String loggerTag);
	}

	private static boolean isLoggable = true;
	public static void setLoggable(boolean isLoggable) {
		YXLogUtil.isLoggable = isLoggable;
	}

	private static final LoggerFactory sLoggerFactory = new LoggerFactory() {

		private ConcurrentHashMap<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();

		@Override
		public Logger provideLogger(String loggerTag) {
			// Creates and caches a Logger when the map holds none for this tag; a null tag throws
			// NullPointerException, since ConcurrentHashMap rejects null keys and values.
			if (!loggerMap.contains(loggerTag) && loggerMap.get(loggerTag) == null) {
				Logger logger = new Logger(loggerTag);
				loggerMap.put(loggerTag, logger);
			}
			return loggerMap.get(loggerTag);
		}
	};

	public static Logger getLogger(final String loggerTag) {
		return sLoggerFactory.provideLogger(loggerTag);
	}

	/**
	 * Must stay below sLoggerFactory: static fields initialise in text order, so placed above it
	 * the factory would still be null here and class initialisation would fail.
	 */
	private static final Logger DEFAULT_LOGGER = sLoggerFactory.provideLogger(LOGGER_TAG_DEFAULT);

	public static void i(String loggerTag, String msg) {
		getLogger(loggerTag).i(msg);
	}

	public static void i(String msg) {
		DEFAULT_LOGGER.i(msg);
	}

	public static void d(String loggerTag, String msg) {
		getLogger(loggerTag).d(msg);
	}

	public static void d(String msg) {
		DEFAULT_LOGGER.d(msg);
	}

	public static void w(String loggerTag, String msg) {
		getLogger(loggerTag).w(msg);
	}

	public static void w(String msg) {
		DEFAULT_LOGGER.w(msg);
	}

	public static void w(String loggerTag, String msg, Throwable t) {
		getLogger(loggerTag).w(msg, t);
	}

	public static void w(String msg, Throwable t) {
		DEFAULT_LOGGER.w(msg, t);
	}

	public static void e(String loggerTag, String msg, Throwable t) {
		getLogger(loggerTag).e(msg, t);
	}

	public static void e(String msg, Throwable t) {
		DEFAULT_LOGGER.e(msg, t);
	}

	public static void e(String msg) {
		DEFAULT_LOGGER.e(msg);
	}

	/*
	 * 为下一条日志设置一次性的TAG
	 *  */
	public static Logger tag(String tag) {
		// With isLoggable false no log call consumes the pending tag, so it stays for this
		// thread's next enabled call, including one through getLogger("").
		Logger logger = sLoggerFactory.provideLogger("");
		logger.setTag(tag);
		return logger;
	}

	public static class Logger {
		private ThreadLocal<String> mLocal = new ThreadLocal<String>();
		private String tag;

		public Logger(String tag) {
			this.tag = tag;
		}

		private void setTag(String tag) {
			mLocal.set(tag);
		}

		/**
		 * A pending one-time tag wins and is cleared, so tag("Pay").d("a") logs under "Pay", while
		 * a second d on that Logger falls back to its own tag, or "YXGameSDK" when that is empty.
		 */
		private String fetchTAG() {
			String localTag = mLocal.get();
			if (localTag != null) {
				mLocal.remove();
				return localTag;
			}
			return TextUtils.isEmpty(tag) ? LOGGER_TAG_DEFAULT : tag;
		}

		public void i(String msg) {
			if (isLoggable) {
				Log.i(fetchTAG(), format(msg));
			}
		}

		public void d(String msg) {
			if (isLoggable) {
				Log.d(fetchTAG(), format(msg));
			}
		}

		private String format(String msg) {
			return String.format(">>> %1$s <<<", msg);
		}

		public void w(String msg) {
			if (isLoggable) {
				Log.w(fetchTAG(), format(msg));
			}
		}

		public void w(String msg, Throwable t) {
			if (isLoggable) {
				Log.w(fetchTAG(), format(msg), t);
			}
		}

		public void e(String msg, Throwable t) {
			if (isLoggable) {
				Log.e(fetchTAG(), format(msg), t);
			}
		}

		public void e(String msg) {
			if (isLoggable) {
				Log.e(fetchTAG(), format(msg));
			}
		}
	}
}
