/*
 * Tracks usage sessions by keeping timestamps in the AnalyticsValues shared preferences, with
 * static fields as an in-memory cache loaded on first read. Each received broadcast runs
 * SessionTrackerRunnable on a new background thread. It refreshes the last-usage time unless the
 * gap since the last use already counts as a new session.
 * setNewTrackerSessionAndGetLastSessionDuration ends a tracker's session by measuring from that
 * tracker's start time to the shared last-usage time, then resets both to now. Dispatch and
 * event-storage times feed isTimeToStoreEvent, which reports whether 30 seconds have passed since
 * the later of the two.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

public class SessionTracker extends BroadcastReceiver {

    private static final String TAG = "SapoAnalytics_SessionTracker";

    /**
     * Preference file name, also used by SapoAnalytics for the opt-in flag.
     */
    public static final String SHARED_PREFERENCES_ANALYTICS = "AnalyticsValues";

    /**
     * Used as a prefix: each tracker's start time is stored under StartTimestamp followed by its
     * trackingId.
     */
    private static final String SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP = "StartTimestamp";
    private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP = "LastTimestamp";
    /**
     * Also a prefix: each session id is stored under SessionId followed by the given name.
     */
    private static final String SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID = "SessionId";
    private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP = "LastDispatchTimestamp";
    private static final String SHARED_PREFERENCES_ANALYTICS_KEY_GLOBAL_UNIQUE_ID = "GlobalUniqueId";
    private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP = "LastEventStorageTimestamp";

    /**
     * Minimum gap between writes of the last-usage time to preferences; see updateLastTimestamp.
     */
    private static final long STORE_TIMESTAMP_GRANULARITY = 30000;// 30 seconds

    /**
     * isTimeToStoreEvent returns true only once more than this has passed.
     */
    private static final long STORE_EVENT_GRANULARITY = 30000;// 30 seconds

    /**
     * Loaded once from an integer resource on the first isNewSession call; 0 switches session
     * detection off.
     */
    private static Integer analyticsSessionTimeInMillis = null;

    /**
     * null means not loaded yet or nothing stored, since a stored 0 is read back as null.
     */
    private static Long globalUniqueId = null;

    /**
     * Per-trackingId cache of session start times; an absent or 0 entry forces a reread from
     * preferences.
     */
    private static HashMap<String, Long> startTimestamp = new HashMap<String, Long>();

    /**
     * Shared by all trackers; 0 means not loaded, and readers reload it from preferences while it
     * is 0.
     */
    private static long lastUsageTimestamp = 0;

    private static Integer intervalTime = null;

    /**
     * Separate from SapoAnalytics.dispatchType and resolved lazily in checkDispatchInterval.
     */
    private static SapoAnalytics.DispatchType dispatchType = null;

    /**
     * Cached stored value; once set, reads no longer touch preferences.
     */
    private static Long lastEventStorageTimestampMem;

    private static Long lastDispatchTimestampMem;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() - New Analytics hit received.");

        // Each broadcast gets a fresh single-thread executor, so the preference reads and writes
        // run off the thread that called onReceive.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new SessionTrackerRunnable(context));
    }

    private class SessionTrackerRunnable implements Runnable {

        private Context context;

        SessionTrackerRunnable(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            // On a new session the last-usage time keeps its old value, so the gap stays
            // measurable until setNewTrackerSessionAndGetLastSessionDuration resets it.
            if (!SessionTracker.isNewSession(context, System.currentTimeMillis())) {
                updateLastUsage(context);
            }

            checkDispatchInterval(context);
        }
    }

    public static synchronized void updateLastEventStorageTimestamp(Context context) {
        storeLastEventStorageTimestamp(context, System.currentTimeMillis());
    }

    public static boolean isTimeToStoreEvent(Context context) {

        // With nothing stored both reads default to the current time, so the first check returns
        // false.
        long timestamp = retrieveLastEventStorageTimestampInternal(context);

        long dispatchTimestamp = retrieveLastDispatchTimestamp(context);

        // The later time is the baseline. Example: storage 10000, dispatch 25000, now 50000 gives
        // 25000 elapsed, not above 30000, so false; at 55001 it is true.
        if (timestamp < dispatchTimestamp) {
            timestamp = dispatchTimestamp;
        }

        return System.currentTimeMillis() - timestamp > STORE_EVENT_GRANULARITY;
    }

    private static void checkDispatchInterval(Context context) {

        // The dispatch type is resolved only while a network connection is available, then cached
        // for later calls.
        if (NetworkUtilities.checkNetworkConnection(context)) {
            if (dispatchType == null) {

                String dispatchTypeString = context.getString(R.string.sapokit_analytics_dispatch_type);

                if (!TextUtils.isEmpty(dispatchTypeString)) {
                    try {
                        // Unknown names throw and are logged, leaving dispatchType null, so the
                        // next call tries again.
                        SapoAnalytics.DispatchType dispatchTypeTmp = SapoAnalytics.DispatchType.valueOf(dispatchTypeString);
                        if (dispatchTypeTmp != null) {
                            dispatchType = dispatchTypeTmp;
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "checkDispatchInterval() - Invalid DispatchType configured: " + dispatchTypeString, e);
                    }
                }
            }

        } else {
            Log.d(TAG, "checkDispatchInterval() - No network connection available.");
        }
    }

    public static synchronized boolean isNewSession(Context context, long newTimestamp) {

        if (analyticsSessionTimeInMillis == null) {
            analyticsSessionTimeInMillis = context.getResources().getInteger(R.integer.sapokit_analytics_session_time_in_millis);
            Log.d(TAG, "isNewSession() - Session time set to " + analyticsSessionTimeInMillis + " milliseconds.");
        }

        // A session time of 0 means no hit ever starts a new session.
        if (analyticsSessionTimeInMillis == 0) {
            Log.d(TAG, "isNewSession() - Ignore session tracking");
            return false;
        }

        if (lastUsageTimestamp == 0) {
            // With nothing stored this stays 0, so the gap equals the current epoch time and the
            // first hit counts as a new session.
            lastUsageTimestamp = retrieveLastTimestampStored(context);
        }

        // Example: session time 60000, last use 100000 and a hit at 160000 give 60000, a new
        // session; a hit at 159999 does not.
        return newTimestamp - lastUsageTimestamp >= analyticsSessionTimeInMillis;
    }

    public static void updateLastUsage(Context context) {
        updateLastTimestamp(context, System.currentTimeMillis());
    }

    public static void updateLastDispatch(Context context) {
        storeLastDispatchTimestamp(context, System.currentTimeMillis());
    }

    public static long setNewTrackerSessionAndGetLastSessionDuration(Context context, String trackingId) {
        Log.d(TAG, "setNewTrackerSessionAndGetLastSessionDuration() - Start");

        long startSession = 0L;

        long endSession = 0L;

        long sessionDuration = 0L;

        startSession = retrieveStartTimestamp(context, trackingId);

        // A start of 0 means no session was recorded for this trackingId, so the duration stays 0.
        if (startSession != 0) {
            if (lastUsageTimestamp == 0) {
                lastUsageTimestamp = retrieveLastTimestampStored(context);
            }

            // The end is the shared last-usage time. Example: start 1000000, last use 1900000
            // gives 900000. This call moves last use to now, so a second tracker calling next ends
            // its session at that moment.
            endSession = lastUsageTimestamp;

            if (endSession != 0) {
                sessionDuration = endSession - startSession;
            }
        }

        Log.d(TAG, "setNewTrackerSessionAndGetLastSessionDuration() - startSession=" + startSession + ", endSession=" + endSession + ", sessionDuration=" + sessionDuration);

        long currentTime = System.currentTimeMillis();

        // Both times are set to the same moment, so the new session starts at zero length and
        // isNewSession sees no gap.
        updateStartTimestamp(context, trackingId, currentTime);

        updateLastTimestamp(context, currentTime);

        return sessionDuration;
    }

    private static void storeLastEventStorageTimestamp(Context context, long lastTimestampToStore) {
        lastEventStorageTimestampMem = lastTimestampToStore;

        SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP, lastTimestampToStore, false);
    }

    private static long retrieveLastEventStorageTimestampInternal(Context context) {
        if (lastEventStorageTimestampMem == null) {
            // Defaults to now when nothing is stored, and the cache keeps that value for later
            // reads.
            lastEventStorageTimestampMem = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP, System.currentTimeMillis());
        }

        return lastEventStorageTimestampMem;
    }

    public static synchronized void storeGlobalUniqueId(Context context, Long currentGlobalUniqueId) {
        globalUniqueId = currentGlobalUniqueId;

        // currentGlobalUniqueId must not be null, since longValue would throw
        // NullPointerException.
        SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_GLOBAL_UNIQUE_ID, globalUniqueId.longValue(), false);
    }

    public static synchronized Long retrieveGlobalUniqueId(Context context) {
        if (globalUniqueId == null) {
            globalUniqueId = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_GLOBAL_UNIQUE_ID, 0L);

            // A stored 0 marks absence and is not cached, so each call rereads preferences until
            // an id is stored.
            if (globalUniqueId.equals(0L)) {
                globalUniqueId = null;
            }
        }

        return globalUniqueId;
    }

    private static void storeLastDispatchTimestamp(Context context, long lastTimestampToStore) {
        lastDispatchTimestampMem = lastTimestampToStore;

        SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP, lastTimestampToStore, false);
    }

    public static synchronized long retrieveLastDispatchTimestamp(Context context) {

        if (lastDispatchTimestampMem == null) {

            // Defaults to the current time when nothing is stored; that value stays cached until
            // storeLastDispatchTimestamp replaces it.
            lastDispatchTimestampMem = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP, System.currentTimeMillis());
        }

        return lastDispatchTimestampMem;
    }

    public static synchronized void storeSessionId(Context context, String name, String value) {
        SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID + name, value, false);
    }

    public static synchronized String retrieveSessionId(Context context, String name) {
        return SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveStringValue(SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID + name, null);
    }

    private static void storeStartTimestamp(Context context, String trackingId, long lastTimestampToStore) {

        startTimestamp.put(trackingId, lastTimestampToStore);

        SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP + trackingId, lastTimestampToStore, false);
    }

    private static long retrieveStartTimestamp(Context context, String trackingId) {
        Long value = startTimestamp.get(trackingId);
        // A cached 0 also triggers a reread; the result, 0 included, is cached again.
        if (value == null || value == 0L) {
            value = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP + trackingId, 0L);
            startTimestamp.put(trackingId, value);
        }

        return value;
    }

    private static void storeLastTimestamp(Context context, long lastTimestampToStore) {
        SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP, lastTimestampToStore, false);
    }

    private static long retrieveLastTimestampStored(Context context) {
        // Reads preferences directly, not lastUsageTimestamp, so callers get the last persisted
        // time.
        return SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP, 0L);
    }

    private static void updateStartTimestamp(Context context, String trackingId, long toUpdate) {
        storeStartTimestamp(context, trackingId, toUpdate);
    }

    /**
     * The memory value always moves to toUpdate, but the preference is written only when none is
     * stored or 30 seconds have passed since the stored time. Example: stored 100000, update at
     * 120000 updates memory only; at 130000 it is written. A crash may therefore lose up to 30
     * seconds of usage.
     */
    private static void updateLastTimestamp(Context context, long toUpdate) {
        if (lastUsageTimestamp == 0) {
            lastUsageTimestamp = retrieveLastTimestampStored(context);
        }

        // The check uses the persisted time, not memory, so frequent updates still write once the
        // stored value is 30 seconds old.
        if (lastUsageTimestamp == 0 || toUpdate - retrieveLastTimestampStored(context) >= STORE_TIMESTAMP_GRANULARITY) {
            storeLastTimestamp(context, toUpdate);
        }

        lastUsageTimestamp = toUpdate;
    }

}
