/*
 * Gates Android logging by level: debug output needs loggable, set once at class load, plus a
 * level at or above minLevel (Warn by default) and minLevel not Off; errors are logged whenever
 * minLevel is not Off.
 */
package app.aps;

import android.util.Log;

public class ApsLog {
	private static String tag = "APSAndroidShared";
	private static w.b_2 minLevel = w.b_2.Warn;
	static boolean loggable;

	/**
	 * The parameter tag shadows the static default tag, which only logDebug and logError pass.
	 */
	public static void debug(String tag, String msg) {
		if (isLoggable(w.b_2.Debug)) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String message) {
		// Compares f() values, so any level with Off's value silences errors; loggable is not
		// consulted.
		if (ApsLog.minLevel.f() != w.b_2.Off.f()) {
			Log.e(tag, message);
		}
	}

	public static void logDebug(String message) {
		debug(tag, message);
	}

	public static void logError(String message) {
		error(tag, message);
	}

	public static void setLevel(w.b_2 level) {
		minLevel = level;
	}

	static boolean isLoggable(w.b_2 level) {
		return loggable && minLevel.f() <= level.f() && minLevel != w.b_2.Off;
	}

	static void initLoggable() {
		try {
			// Catching Throwable means any failure, errors included, leaves loggable false.
			loggable = Log.isLoggable("test", Log.ASSERT);
		} catch (Throwable e) {
			loggable = false;
		}
	}

	static {
		initLoggable();
	}
}
