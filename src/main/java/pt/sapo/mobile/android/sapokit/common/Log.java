package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import pt.sapo.mobile.android.sapokit.network.R;

/**
 * Level-filtered front for android.util.Log. The level is read once from the string resource
 * pt_sapo_mobile_android_sapokit_common_Log_level ("VERBOSE", "DEBUG", "INFO", "WARN", "ERROR"
 * or "NONE"); messages below it are dropped.
 */
public final class Log {

	private static final int VERBOSE = android.util.Log.VERBOSE;
	private static final int DEBUG = android.util.Log.DEBUG;
	private static final int INFO = android.util.Log.INFO;
	private static final int WARN = android.util.Log.WARN;
	private static final int ERROR = android.util.Log.ERROR;
	/**
	 * This is above every real level, so every isX check fails and nothing is printed.
	 */
	private static final int NONE = Integer.MAX_VALUE;

	/**
	 * Level in force until configFromContext reads the resource.
	 */
	private static volatile int level = ERROR;

	private Log() {
	}

	/**
	 * Reads the level word from resources; a missing resource or an unknown word keeps the
	 * current level.
	 */
	public static void configFromContext(Context context) {
		if (context == null) {
			return;
		}
		try {
			String value = context.getString(R.string.pt_sapo_mobile_android_sapokit_common_Log_level);
			int parsed = parseLevel(value);
			// 0 is never stored, so level only ever holds one of the constants above.
			if (parsed != 0) {
				level = parsed;
			}
		} catch (Resources.NotFoundException e) {
			// This goes to android.util.Log directly because, with the default ERROR level, this
			// class's own w() would drop the warning.
			android.util.Log.w("Log", "configFromContext() - Log level resource not found. Keeping level " + level);
		}
	}

	/**
	 * Level for a level word, or 0 for an empty or unknown word; the analytics log reads its own
	 * resource with it.
	 */
	public static int parseLevel(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		// Trimmed so " debug " matches. Locale.US keeps a locale such as Turkish from upper-casing
		// "info" or "verbose" with a dotted capital I, which would match nothing.
		String word = value.trim().toUpperCase(Locale.US);
		if ("VERBOSE".equals(word)) {
			return VERBOSE;
		} else if ("DEBUG".equals(word)) {
			return DEBUG;
		} else if ("INFO".equals(word)) {
			return INFO;
		} else if ("WARN".equals(word) || "WARNING".equals(word)) {
			return WARN;
		} else if ("ERROR".equals(word)) {
			return ERROR;
		} else if ("NONE".equals(word) || "OFF".equals(word)) {
			return NONE;
		}
		return 0;
	}

	/**
	 * A check passes when the configured level is at or below the one asked about. With level
	 * WARN, isWarn and isError are true, while isDebug and isVerbose are false.
	 */
	public static boolean isVerbose() {
		return level <= VERBOSE;
	}

	public static boolean isDebug() {
		return level <= DEBUG;
	}

	private static boolean isInfo() {
		return level <= INFO;
	}

	public static boolean isWarn() {
		return level <= WARN;
	}

	public static boolean isError() {
		return level <= ERROR;
	}

	public static void v(String tag, String msg) {
		if (isVerbose()) {
			// String.valueOf prints a null message as "null".
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isVerbose()) {
			android.util.Log.v(tag, String.valueOf(msg), tr);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug()) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug()) {
			android.util.Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String tag, String msg) {
		if (isInfo()) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isInfo()) {
			android.util.Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void w(String tag, String msg) {
		if (isWarn()) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isWarn()) {
			android.util.Log.w(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String tag, String msg) {
		if (isError()) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isError()) {
			android.util.Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
