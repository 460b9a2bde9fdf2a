package pt.sapo.android.sapokit.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pt.sapo.android.sapokit.analytics.saobject.Event;
import pt.sapo.mobile.android.sapokit.exception.SapoKitException;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

public class Tracker {

    private final static String TAG = "SapoAnalytics_Tracker";

    private final static String ANALYTICS_BUS_IP_MACRO = "%%REPLACE_WITH_IP%%";

    private static final String STAGING_SUFFIX = "stg";

    private final static String ANALYTICS_PLATFORM = "Android";

    private final static int MAXIMUM_EVENTS_PER_REQUEST = 50;

    private final static int TRACKER_THREADS = 2;

    private static Locale enLocale;
    private static String[] weekdays;

    private boolean useAnalytics;

    private Context context;

    /**
     * appName
     */
    private String appName;
    /**
     * Tracking ID
     */
    private String trackingId;
    /**
     * sapoUniqueId
     */
    private String sapoUniqueId;

    private boolean trackingStarted;
    private boolean useWeekDayAndHour;

    private String appId;
    private String appVersion;
    private Integer eventVersion;
    private boolean isTablet;

    private float density;
    private float widthInPixels;
    private float heightInPixels;

    private boolean enableManualDispatch;

    private long analyticsStartTimestamp;

    private ExecutorService executor;

    private String sessionId;
    private boolean setNewSession;

    private boolean closed;

    private boolean dispatchImmediately;

    private ConcurrentHashMap<Integer, Event> eventList;

    private String weekDay;
    private int hour;

    private Handler handler = new Handler();

    public Tracker(Context context, String appName, String trackingId,
                      String sapoUniqueId, boolean isTablet, float density, float widthInPixels, float heightInPixels,
                      boolean dispatchImmediately, boolean enableManualDispatch, boolean useAnalytics) {
        this.context = context.getApplicationContext();
        this.appName = appName;
        this.trackingId = trackingId;
        this.sapoUniqueId = sapoUniqueId;
        this.trackingStarted = false;
        this.useWeekDayAndHour = true;
        this.isTablet = isTablet;
        this.density = density;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
        this.closed = false;
        this.dispatchImmediately = dispatchImmediately;
        this.eventList = new ConcurrentHashMap<Integer, Event>();
        this.enableManualDispatch = enableManualDispatch;
        this.useAnalytics = useAnalytics;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            this.appVersion = pi.versionName;
            this.eventVersion = pi.versionCode;
            this.appId = pi.packageName;

            // A version name holding "stg" in lower or upper case marks a staging build, and
            // ".stg" is appended to the app ID so staging events go under a separate ID.
            if (appVersion.contains(STAGING_SUFFIX) || appVersion.contains(STAGING_SUFFIX.toUpperCase())) {
                Log.w(TAG, "Tracker() - This is a STAGING version. Putting ." + STAGING_SUFFIX
                        + " in AppID");
                this.appId = this.appId + "." + STAGING_SUFFIX;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Tracker() - Unable to get PackageInfo. Using dummy appName and appVersion", e);
        }

        this.executor = Executors.newFixedThreadPool(TRACKER_THREADS);
    }

    /**
     * Retrieves the tracking ID of this tracker.
     *
     * @return the associated tracking ID of this tracker
     */
    public String getTrackingId() {
        return this.trackingId;
    }

    /**
     * Determines if the tracker is creating the attributes for the week day and
     * hour.
     *
     * @return {@code true} if day of the week and hour of the day are placed in the
     * analytic event, {@code false} otherwise.
     */
    public boolean isUseWeekDayAndHour() {
        return useWeekDayAndHour;
    }

    /**
     * Determines if the tracker should create attributes for the week day and
     * hour. Application developers can use this when they are not interested in
     * these information.
     *
     * @param useWeekDayMetric {@code true} to display information about the day of the week
     *                         and hour of the day, {@code false} to hide that information.
     */
    public void setUseWeekDayAndHour(boolean useWeekDayMetric) {
        this.useWeekDayAndHour = useWeekDayMetric;
    }

    public Context getContext() {
        return context.getApplicationContext();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Updates week day (3 initial letters) and hour of day (0 to 23).
     */
    private void updateWeekDayAndHour() {

        // The three-letter uppercase English day names are built once and shared by all trackers.
        // The catch skips entries shorter than three letters, such as the empty slot at index 0,
        // leaving them unchanged.
        if (enLocale == null) {
            enLocale = Locale.ENGLISH;
            DateFormatSymbols dfs = new DateFormatSymbols(enLocale);
            weekdays = dfs.getWeekdays();
            for (int i = 0; i < weekdays.length; i++) {
                try {
                    // changing all weekdays to 3 initial letter UPPERCASE
                    weekdays[i] = weekdays[i].substring(0, 3).toUpperCase(
                            enLocale);
                } catch (Exception e) {
                }
            }
        }

        Calendar cal = Calendar.getInstance(enLocale);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches the indexes of
        // getWeekdays(), where index 0 is empty.
        this.weekDay = weekdays[cal.get(Calendar.DAY_OF_WEEK)];
        this.hour = cal.get(Calendar.HOUR_OF_DAY);
    }

    public void setStartSession() {
        this.setNewSession = true;
    }

    void setUseAnalytics(boolean useAnalytics) {
        this.useAnalytics = useAnalytics;
    }

    private int internalSetStartSession() {
        Log.d(TAG, "setStartSession() - Start");

        long lastSessionDuration = SessionTracker.setNewTrackerSessionAndGetLastSessionDuration(context,
                trackingId);

        // Session ID is the current time in milliseconds followed by a random number from 0 to
        // 9999, with no padding. Example: 1700000000000 and 42 give "170000000000042".
        this.sessionId = (String.valueOf(System.currentTimeMillis()))
                + new Random().nextInt(10000);
        SessionTracker.storeSessionId(context, trackingId, sessionId);

        // returning duration in seconds
        return lastSessionDuration == 0 ? 0 : (int) lastSessionDuration / 1000;
    }

    /**
     * @param appId application ID of the product being measured. Ignored once
     *              tracking has started.
     */
    public void setAppId(String appId) {
        if (!trackingStarted) {
            this.appId = appId;
        }
    }

    /**
     * @param appVersion application version. Ignored once tracking has started.
     */
    public void setAppVersion(String appVersion) {
        if (!trackingStarted) {
            this.appVersion = appVersion;
        }
    }

    public void close(boolean waitForTermination) {
        Log.d(TAG, "close() - Start with waitForTermination=" + waitForTermination);

        // Marked closed before the pool stops, so later calls return early instead of submitting
        // to a shut-down executor.
        this.closed = true;
        if (waitForTermination) {
            shutdownAndAwaitTermination(this.executor);
        } else {
            this.executor.shutdown();
        }
    }

    /**
     * Shuts down an <tt>ExecutorService</tt> in two phases, first by calling
     * shutdown to reject incoming tasks, and then calling shutdownNow, if
     * necessary, to cancel any lingering tasks.
     *
     * @param pool ExecutorService to terminate until there's no more tasks
     */
    private void shutdownAndAwaitTermination(ExecutorService pool) {
        // shutdown stops new tasks first, so a late register or dispatch is rejected by the pool
        // rather than queued after close.
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(150, TimeUnit.MILLISECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being canceled
                if (!pool.awaitTermination(250, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "shutdownAndAwaitTermination() - Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Registers one event to be sent to the server
     *
     * @param event               the event to be sent to the server
     * @param dispatchImmediately if this event should be sent right away.
     */
    private void registerEvent(Event event, boolean dispatchImmediately) {
        Log.v(TAG, "registerEvent() - Start");
        // With analytics off, nothing is queued and SessionTracker's last usage is not updated.
        if (!this.useAnalytics) {
            Log.w(TAG, "registerEvent() - don't use analytics.");
        } else if (this.closed || event == null) {
            Log.w(TAG, "registerEvent() - Tracker is closed or Event is null. Returning.");
            return;
        } else {
            // updating last usage of app to current time
            SessionTracker.updateLastUsage(context);

            // Storing runs on the pool so the caller never blocks on the map merge or a dispatch
            // decision.
            this.executor.execute(new StoreWorkerThread(this.eventList, event, this));
        }
    }

    /**
     * Dispatches ALL events stored in memory and sends them to the analytics bus.
     *
     */
    public void dispatch() {
        if (!this.useAnalytics) {
            Log.w(TAG, "dispatch() - don't use analytics.");
        } else if (this.enableManualDispatch) {
            // The public dispatch always sends over the network; saving to file is reached only
            // through the protected overload.
            this.dispatch(false);
        } else {
            Log.w(TAG, "dispatch() - Manual dispatch is not allowed.");
        }
    }

    protected void dispatch(boolean saveEventsToFile) {
        if (!this.useAnalytics) {
            Log.w(TAG, "dispatch() - don't use analytics.");
        } else {
            Log.d(TAG, "dispatch() - Started with dispatchToFile=" + saveEventsToFile);

            if (this.closed) {
                Log.w(TAG, "dispatch() - Tracker is closed. Returning.");
                return;
            }

            // The worker gets the shared event map and empties it as it reads, so events
            // registered after this point wait for a later dispatch.
            this.executor.execute(new DispatcherWorkerThread(this.context,
                    this.eventList, this.trackingId, saveEventsToFile));
        }
    }

    private Event getBaseEvent() {
        Log.d(TAG, "getBaseEvent() - Start");

        if (this.closed) {
            Log.w(TAG, "getBaseEvent() - Tracker is closed. returning null.");
            return null;
        }

        long currentTime = System.currentTimeMillis();

        boolean useSession = false;

        // If this GUS was already used, and it's for a different session, then drop them and create a new one
        // (so we have a new start_session event)
        if (TextUtils.isEmpty(this.sessionId)) {
            // If new GUS was not set or if it's 0, then restore the stored session id
            if ((SapoAnalytics.uniqueGlobalSessionId == null)
                    || (SapoAnalytics.uniqueGlobalSessionId == 0L)) {
                useSession = true;
            } else {
                Long savedGus = SessionTracker.retrieveGlobalUniqueId(this.context);
                // A missing stored value counts as a match, so the first run with a global session
                // ID still restores the stored session ID.
                if ((savedGus == null) || (savedGus.equals(SapoAnalytics.uniqueGlobalSessionId))) {
                    useSession = true;
                }

                // Always store the new GUS
                SessionTracker.storeGlobalUniqueId(this.context, SapoAnalytics.uniqueGlobalSessionId);
            }

            // If we really want to try to get the session id
            if (useSession) {
                if (TextUtils.isEmpty(this.sessionId)) {
                    this.sessionId = SessionTracker.retrieveSessionId(this.context, this.trackingId);
                }
            }
        }

        Event event = new Event();

        // A new session begins when one was requested, when no ID could be recovered, or when
        // SessionTracker reports the session has lapsed at this time. The request flag is cleared
        // first so it applies to one event only.
        if (this.setNewSession || TextUtils.isEmpty(this.sessionId)
                || SessionTracker.isNewSession(this.context, currentTime)) {
            this.setNewSession = false;
            int lastSessionDurationInSec = internalSetStartSession();
            Log.d(TAG, "getBaseEvent() - New session needed. Last session duration in seconds=" + lastSessionDurationInSec);

            event.setStartSession(true);
            event.setLastSessionDuration(lastSessionDurationInSec);
        }

        event.setType("metric");
        event.setTimestamp(currentTime);
        event.setDomain(this.trackingId);
        event.setVersion(this.eventVersion);

        event.addStringAttribute("connectivity",
                NetworkUtilities.checkIfOnWifi(context) ? "wifi" : "wwan");
        event.addStringAttribute("app_id", this.appId);
        event.addStringAttribute("app_name", this.appName);
        event.addStringAttribute("platform", ANALYTICS_PLATFORM);
        event.addStringAttribute("model", Build.MODEL);
        event.addStringAttribute("device_type", this.isTablet ? "Tablet" : "Phone");
        event.addStringAttribute("device_density", String.valueOf(this.density));
        event.addStringAttribute("device_width", String.valueOf(this.widthInPixels));
        event.addStringAttribute("device_height", String.valueOf(this.heightInPixels));
        event.addStringAttribute("app_version", String.valueOf(this.appVersion));
        event.addStringAttribute("os_version", Build.VERSION.RELEASE);
        event.addStringAttribute("ip", ANALYTICS_BUS_IP_MACRO);

        if (this.useWeekDayAndHour) {
            // Updating week day and hour
            updateWeekDayAndHour();

            event.addStringAttribute("hour", String.valueOf(hour));
            event.addStringAttribute("week_day", weekDay);
        }

        event.addDistinctAttribute("client_id", sapoUniqueId);
        event.addDistinctAttribute("session_id", sessionId);

        event.setSessionId(this.sessionId);

        return event;
    }

    public void hookOnStart() {
        this.analyticsStartTimestamp = System.currentTimeMillis();
    }

    public long hookOnStop() {
        // If hookOnStart was not called since the last stop, the start timestamp is 0 and the
        // difference is the whole epoch time.
        long diff = System.currentTimeMillis() - analyticsStartTimestamp;

        // clearing start timestamp
        this.analyticsStartTimestamp = 0;

        return diff;
    }

    /**
     * Event Builder
     */
    public static class Builder {

        private Event event;
        private String trackerId;
        private boolean closed;

        public Builder(Tracker tracker) {
            // Creating a builder freezes the app ID and version, since setAppId and setAppVersion
            // are ignored from this point.
            tracker.trackingStarted = true;
            // getBaseEvent returns null once the tracker is closed; such a builder adds nothing.
            this.event = tracker.getBaseEvent();
            this.trackerId = tracker.getTrackingId();
            this.closed = tracker.closed;

            // The start-session flag from the base event becomes a session_start metric of 1, plus
            // the last session duration in seconds when above zero, and the flag is then cleared
            // on the event.
            if (this.event != null && this.event.isStartSession()) {
                this.event.setStartSession(false);

                this.addMetricAbsolute("session_start", 1.0D);

                if (this.event.getLastSessionDuration() > 0) {
                    this.addMetricGauge("session_duration",
                            (double) this.event.getLastSessionDuration());
                }
            }
        }

        /**
         * Defines the event tag, used for cumulative events. Example: to
         * calculate media consumption, call this method with the same tag and
         * define the cumulative amount of time passed with
         * {@link #setCumulative(long)}.
         *
         * @param tag event tag
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder setEventTag(String tag) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "setEventTag() - Tracker and/or Event is closed.");
            } else {
                // The tag hashes tracking ID, session ID and the caller's tag together, so the
                // same tag in a new session or on another tracker lands on a different map key and
                // is not joined with older events.
                this.event.setEventTag((this.trackerId + this.event.getSessionId() + tag).hashCode());
                Log.d(TAG, "setEventTag() - eventTag for original tag " + tag + " is " + this.event.getEventTag());
            }

            return this;
        }

        /**
         * Defines the cumulative amount of time passed. Example: to calculate
         * the video watching time, call this method with the time passed since
         * play.
         *
         * @param cumulative time passed in milliseconds.
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder setCumulative(long cumulative) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "setCumulative() - Tracker and/or Event is closed.");
            } else {
                Log.d(TAG, "setCumulative() - cumulative=" + cumulative + " ms");
                event.setCumulative(cumulative);
            }

            return this;
        }

        /**
         * Add a new string attribute to this event. Empty names or values are ignored.
         *
         * @param name  Attribute key.
         * @param value Attribute value.
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder addStringAttribute(String name, String value) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "addStringAttribute() - Tracker and/or Event is closed.");
            } else {
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    Log.d(TAG, "addStringAttribute() - Adding attribute name=" + name + ", value=" + value);
                    event.addStringAttribute(name, value);
                }
            }

            return this;
        }

        /**
         * Add a distinct attribute to this event. Empty names or values are ignored.
         *
         * @param name  the name of the ID.
         * @param value the ID.
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder addDistinctAttribute(String name, String value) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "addDistinctAttribute() - Tracker and/or Event is closed.");
            } else {
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    Log.d(TAG, "addDistinctAttribute() - Adding attribute name=" + name + ", value=" + value);
                    event.addDistinctAttribute(name, value);
                }
            }

            return this;
        }

        /**
         * Add a list attribute with many values.
         *
         * @param name  Attribute key.
         * @param value Attribute value array.
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder addListAttribute(String name, String... value) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "addListAttribute() - Tracker and/or Event is closed.");
            } else {
                if (!TextUtils.isEmpty(name) && (value != null) && (value.length > 0)) {
                    Log.d(TAG, "addListAttribute() - Adding attribute name=" + name + ", value=" + value);
                    event.addListAttribute(name, value);
                }
            }

            return this;
        }

        /**
         * Add a Metric with absolute value.
         *
         * @param name  Metric name.
         * @param value Metric value.
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder addMetricAbsolute(String name, Double value) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "addMetricAbsolute() - Tracker and/or Event is closed.");
            } else if (!TextUtils.isEmpty(name) && value != null) {
                Log.d(TAG, "addMetricAbsolute() - Adding metric name=" + name + ", value=" + value);
                event.addMetricAbsolute(name, value);
            }

            return this;
        }

        /**
         * Add a Metric with counter value.
         *
         * @param name  Metric name.
         * @param value Metric value.
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder addMetricCounter(String name, Double value) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "addMetricCounter() - Tracker and/or Event is closed.");
            } else if (!TextUtils.isEmpty(name) && value != null) {
                Log.d(TAG, "addMetricCounter() - Adding metric name=" + name + ", value=" + value);
                event.addMetricCounter(name, value);
            }

            return this;
        }

        /**
         * Add a Metric with gauge value.
         *
         * @param name  Metric name.
         * @param value Metric value.
         * @return the instance of Builder, for a fluent interface.
         */
        public Builder addMetricGauge(String name, Double value) {
            if ((this.event == null) || (this.closed)) {
                Log.w(TAG, "addMetricGauge() - Tracker and/or Event is closed.");
            } else if (!TextUtils.isEmpty(name) && value != null) {
                Log.d(TAG, "addMetricGauge() - Adding metric name=" + name + ", value=" + value);
                event.addMetricGauge(name, value);
            }

            return this;
        }

        /**
         * Registers the event in the tracker for dispatch. Further changes to
         * the event via the builder are rejected.
         *
         * @return true if this event will be stored, false otherwise.
         */
        public boolean register(Tracker tracker) {
            boolean ret = true;

            Log.v(TAG, "register() - Start for event with tag " + (event == null ? 0 : event.getEventTag()));

            // Disallow further customization of this event
            closed = true;

            if (tracker.closed) {
                Log.w(TAG, "register() - Tracker is closed");
                ret = false;
            } else {
                // Tag 0 means no tag was set. A cumulative value is cleared here because without a
                // shared tag the event could never be joined with an earlier one.
                if (event.getEventTag() == 0) {
                    if (event.getCumulative() > 0) {
                        Log.w(TAG, "register() - Event tag is not set. Setting a random one. However, it has a cumulative value of " + event.getCumulative() + ". Setting cumulative to 0.");
                        event.setCumulative(0);
                    } else {
                        Log.d(TAG, "register() - Event tag is not set. Setting a random one.");
                    }
                    // A random tag, so two untagged events registered in the same millisecond
                    // do not share a tag and replace one another in the map.
                    event.setEventTag(new Random().nextInt());
                }

                tracker.registerEvent(this.event, tracker.dispatchImmediately);
            }

            return ret;
        }
    }

    // ////////////////////////////
    // Worker Threads Classes///
    // ////////////////////////////

    public static class DispatcherWorkerThread implements Runnable {

        private Context context;
        private ConcurrentHashMap<Integer, Event> eventList = null;
        private String domain;
        private boolean dispatchToFile;

        /**
         * Initialize the Dispatcher WorkerThread
         *
         * @param context        the context
         * @param eventList      the Global List of Events
         * @param domain         the tracking ID the events belong to
         * @param dispatchToFile if the events should be saved to file instead of sent
         */
        public DispatcherWorkerThread(final Context context,
                                      final ConcurrentHashMap<Integer, Event> eventList, String domain,
                                      boolean dispatchToFile) {
            Log.d(TAG, "DispatcherWorkerThread() - Start");

            this.context = context;
            this.eventList = eventList;
            this.domain = domain;
            this.dispatchToFile = dispatchToFile;
        }

        @Override
        public void run() {
            SAServiceManager.getInstance(this.context).dispatch(this.context, getEventList(),
                    this.domain, this.dispatchToFile);
        }

        public ArrayList<String> getEventList() {
            Log.d(TAG, "getEventList() - Start");

            ArrayList<String> jEventList = new ArrayList<String>();

            Iterator<Map.Entry<Integer, Event>> it = eventList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Event> pairs = it.next();
                Event event = pairs.getValue();
                try {
                    // Each event is serialized to JSON with an argument of 4; a SapoKitException
                    // from one event is logged and the walk goes on to the next.
                    jEventList.add(event.toJson(4));
                    Log.d(TAG, "getEventList() - Added event to JSON list with tag " + event.getEventTag());
                } catch (SapoKitException e) {
                    Log.e(TAG, "getEventList() - Unable to get the JSON of the Event.", e);
                }
                // Each event is removed as soon as it is read, so an event whose JSON fails is
                // dropped, not retried, and events stored during the walk may or may not be
                // included.
                it.remove(); // the event is removed from memory once read
            }

            return jEventList;
        }
    }

    /**
     * Merges one event into the shared map, then asks for a network dispatch or a save to file.
     */
    public static class StoreWorkerThread implements Runnable {

        private ConcurrentHashMap<Integer, Event> eventList;
        private Event newEvent;
        private boolean dispatchImmediately;
        Tracker tracker;

        /**
         * Initialize the Store WorkerThread
         *
         * @param eventList the Global List of Events
         * @param newEvent  the Event to store
         * @param tracker   the tracker owning the events
         */
        public StoreWorkerThread(ConcurrentHashMap<Integer, Event> eventList, Event newEvent, Tracker tracker) {
            Log.v(TAG, "StoreWorkerThread() - Start for event tag " + newEvent.getEventTag());

            this.eventList = eventList;
            this.newEvent = newEvent;
            this.tracker = tracker;
            // The tracker's dispatch mode is copied when the task is created, so the register-time
            // dispatch flag passed to registerEvent has no effect here.
            this.dispatchImmediately = tracker.dispatchImmediately;
        }

        @Override
        public void run() {
            storeEvent();
            if (this.dispatchImmediately) {
                dispatchEvent();
            } else if (((eventList.size() >= MAXIMUM_EVENTS_PER_REQUEST - 5))
                    || (SessionTracker.isTimeToStoreEvent(tracker.context))) {
                dispatchEventToFile();
            }
        }

        private void dispatchEvent() {
            // The dispatch is posted to the handler rather than run on this pool thread; the
            // handler is bound to the looper of the thread that created the tracker.
            tracker.handler.post(new Runnable() {
                @Override
                public void run() {
                    tracker.dispatch(false /* dispatchToFile */);
                }
            });
        }

        private void dispatchEventToFile() {
            tracker.handler.post(new Runnable() {
                @Override
                public void run() {
                    tracker.dispatch(true/* dispatchToFile */);
                }
            });
        }

        private void storeEvent() {
            Log.v(TAG, "storeEvent() - Start for event tag " + newEvent.getEventTag());

            Event storedEvent = eventList.get(newEvent.getEventTag());

            // Store as a fresh entry when the tag is unused or the event is not cumulative; a
            // non-cumulative event with a reused tag replaces the stored one.
            if ((storedEvent == null) || (newEvent.getCumulative() <= 0)) {
                // Keep the new one
                Log.d(TAG, "storeEvent() - Storing new event with tag " + newEvent.getEventTag());

                eventList.put(newEvent.getEventTag(), newEvent);
            } else {
                // If stored event is still in valid time, join with the new one
                if ((newEvent.getTimestamp() - storedEvent.getTimestamp()) <= newEvent.getCumulative()) {
                    // adding new metric to already existing one
                    for (Event.Metric eventMetric : storedEvent.getMetrics()) {
                        // Every new metric value is added to every stored metric, so this sum is
                        // only meaningful when both events carry a single metric each.
                        for (Event.Metric newEventMetric : newEvent.getMetrics()) {
                            Log.d(TAG, "storeEvent() - Joining metric of new event to already existing event tag " + newEvent.getEventTag());
                            eventMetric.setValue(eventMetric.getValue() + newEventMetric.getValue());
                        }
                    }
                    // no need to put ... object is referenced
                } else {
                    // Outside the window the new event moves to the next tag and the lookup
                    // repeats, so it either joins a later entry or takes a free slot; each call
                    // raises the tag by one until one of those holds.
                    newEvent.setEventTag(newEvent.getEventTag() + 1);
                    Log.d(TAG, "storeEvent() - Setting new event tag " + newEvent.getEventTag());
                    // replaying this method now with a new event tag
                    storeEvent();
                }
            }
        }
    }
}
