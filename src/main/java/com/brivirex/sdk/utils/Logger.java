/*
 * Provides two logging paths: static user* methods and userLargeMessage write straight to logcat,
 * while instance methods filter by a per-instance minimum level and fan out to every registered
 * Adapter. The adapter list is static and shared by all Logger instances, so adding or removing an
 * adapter affects every logger; a LogcatAdapter is registered when the class loads. Large messages
 * are split into 1000-character chunks before logging.
 */
package com.brivirex.sdk.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Logger class, a wrapper on top of Android's Log making adoption easy.
 */
public class Logger {

	public static final String SDK_TAG = "Candlestick";

    public interface Adapter {

		public void d(String tag, String message);
		public void i(String tag, String message);
		public void w(String tag, String message, Throwable t);
		public void e(String tag, String message, Throwable t);

	}

  public static enum LogLevel {

		DEBUG,
		INFO,
		WARNING,
		ERROR;

		/**
		 * Linear search over the constants; any ordinal outside 0 to 3, such as 4, throws.
		 */
		public static LogLevel valueOfOrdinal(int input) {
			for (LogLevel loglevel : values()) {
				if (loglevel.ordinal() == input) {
					return loglevel;
				}
			}
			throw new IllegalArgumentException("Unknown ordinal: " + input);
		}

	}

    public static String formatMessage(final String origin, final String message) {

        // For example, origin "Auth" and message "ok" give "[Auth] ok".
        return "[" + origin + "] " + message;

    }

	/**
	 * Static, so every Logger instance writes to the same adapters.
	 */
	public static final List<Adapter> adapters = Collections.synchronizedList(new ArrayList<Adapter>());

	static {
		addAdapter(new LogcatAdapter());
	}

	public static void addAdapter(Adapter adapter) {
		adapters.add(adapter);
	}

	public static void removeAdapter(Adapter adapter) {
		adapters.remove(adapter);
	}

	/**
	 * Per-instance threshold: a call logs only when its level's ordinal is at least this one's, so
	 * WARNING lets through WARNING and ERROR.
	 */
	public LogLevel level = LogLevel.INFO;

    public static void userDebug(String origin, String message) {
        Log.d(SDK_TAG, formatMessage(origin, message));
    }

    public static void userInfo(String origin, String message) {
        Log.i(SDK_TAG, formatMessage(origin, message));
    }

    public static void userWarning(String origin, String message) {
        Log.w(SDK_TAG, formatMessage(origin, message));
    }

    public static void userError(String origin, String message) {
        userError(origin, message, null);
    }

    public static void userError(String origin, String message, Throwable t) {
        Log.e(SDK_TAG, formatMessage(origin, message), t);
    }

	public void d(String tag, String message) {
		// With the default INFO level, DEBUG's ordinal 0 is below 1, so debug calls are dropped.
		if (LogLevel.DEBUG.ordinal() >= level.ordinal()) {
			for (Adapter adapter : adapters) {
				adapter.d(tag, message);
			}
		}
	}

    public void i(String tag, String message) {

        if (LogLevel.INFO.ordinal() >= level.ordinal()) {
            for (Adapter adapter : adapters) {
                adapter.i(tag, message);
            }
        }

    }

    public void w(String tag, String message) {
        w(tag, message, null);
    }

    public void w(String tag, String message, Throwable t) {

        if (LogLevel.WARNING.ordinal() >= level.ordinal()) {
            for (Adapter adapter : adapters) {
                adapter.w(tag, message, t);
            }
        }

    }

    public void e(String tag, String message) {
        e(tag, message, null);
    }

    public void e(String tag, String message, Throwable t) {

        if (LogLevel.ERROR.ordinal() >= level.ordinal()) {
            for (Adapter adapter : adapters) {
                adapter.e(tag, message, t);
            }
        }

    }

	/**
	  Set minimum log level to print. By default, only info, warning and error levels are printed.
	*/
	public void setMinLogLevel(LogLevel l) {
		level = l;
	}

    private final static int MAX_LOG_SIZE = 1000;

    public void logLargeMessage(String tag, String message) {

        // Chunks go through d(), which checks the level again; this outer check just skips the
        // splitting when debug is off.
        if (LogLevel.DEBUG.ordinal() >= level.ordinal()) {

            if (StringUtils.isValidString(message)) {

                // Ceiling division: a 2500-character message gives (2500+999)/1000 = 3 chunks,
                // covering 0-1000, 1000-2000 and 2000-2500.
                final int nchunks = ((message.length() + MAX_LOG_SIZE - 1) / MAX_LOG_SIZE);
                for (int i = 0; i < nchunks; ++i) {
                    final int start = i * MAX_LOG_SIZE;
                    final int end   = Math.min(message.length(), (i + 1) * MAX_LOG_SIZE);
                    d(tag, message.substring(start, end));
                }

            }

        }

    }

    /**
     * Unlike logLargeMessage, ignores the level and adapters and writes each chunk straight to
     * logcat at debug priority under the caller's tag rather than SDK_TAG.
     */
    public void userLargeMessage(String tag, String message) {

        if (StringUtils.isValidString(message)) {

            final int nchunks = ((message.length() + MAX_LOG_SIZE - 1) / MAX_LOG_SIZE);
            for (int i = 0; i < nchunks; ++i) {
                final int start = i * MAX_LOG_SIZE;
                final int end   = Math.min(message.length(), (i + 1) * MAX_LOG_SIZE);
                Log.d(tag, message.substring(start, end));
            }

        }

    }

}
