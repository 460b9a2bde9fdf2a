/*
 * Filters analytics log output by one shared threshold, which every v, d, w and e method checks
 * before passing the call to android.util.Log. The threshold starts at ERROR, so only e calls
 * print until configFromContext replaces it with the level parsed from the resource. Since level
 * is volatile, a level set on one thread is seen by logging calls on any other.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.Context;
import android.content.res.Resources;

import pt.sapo.mobile.android.sapokit.analytics.R;

/**
 * Level-filtered log for the analytics classes, configured apart from the kit log through the
 * string resource sapokit_analytics_log_level ("VERBOSE", "DEBUG", "INFO", "WARN", "ERROR" or
 * "NONE").
 */
public final class Log {

    /**
     * These mirror the platform priorities, which rise from VERBOSE 2 to ERROR 6, so "level <= X"
     * lets X and every level above it through; e.g. level DEBUG (3) prints d, w and e but drops v.
     */
    private static final int VERBOSE = android.util.Log.VERBOSE;
    private static final int DEBUG = android.util.Log.DEBUG;
    private static final int WARN = android.util.Log.WARN;
    private static final int ERROR = android.util.Log.ERROR;

    /**
     * Level in force until configFromContext reads the resource.
     */
    private static volatile int level = ERROR;

    private Log() {
    }

    /**
     * A missing resource or an unknown word keeps the current level.
     */
    public static void configFromContext(Context context) {
        if (context == null) {
            return;
        }
        try {
            // The word is parsed by the kit-wide log's parser, so both logs accept the same level
            // names.
            int parsed = pt.sapo.mobile.android.sapokit.common.Log.parseLevel(context.getString(R.string.sapokit_analytics_log_level));
            if (parsed != 0) {
                level = parsed;
            }
        } catch (Resources.NotFoundException e) {
            // Written with android.util.Log directly, since this class's own w would drop it under
            // the default ERROR level.
            android.util.Log.w("SapoAnalytics_Log", "configFromContext() - Log level resource not found. Keeping level " + level);
        }
    }

    public static void v(String tag, String msg) {
        if (level <= VERBOSE) {
            // String.valueOf passes the text "null" for a null msg rather than the null itself.
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (level <= VERBOSE) {
            android.util.Log.v(tag, String.valueOf(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (level <= DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= WARN) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (level <= WARN) {
            android.util.Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= ERROR) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= ERROR) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
