/*
 * Keeps one process-wide analytics manager that builds and caches a Tracker per tracking id. It
 * passes session, dispatch and opt-in changes on to every cached tracker. getInstance first copies
 * the application's global session id into the static uniqueGlobalSessionId, then returns the
 * shared instance. The first call runs the constructor, which reads device metrics, the app name,
 * the dispatch mode and the opt-in state once. getTracker copies those values into each Tracker it
 * builds, so enableAnalytics can later push only useAnalytics to existing trackers.
 */
package pt.sapo.android.sapokit.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.common.UiUtils;
import pt.sapo.mobile.android.sapokit.sapoApplication.SapoApplication;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

public class SapoAnalytics {

    private static final String TAG = "SapoAnalytics_SapoAnalytics";

    private static final String ANALYTICS_KEY_ENABLED = "AnalyticsEnabled";
    private static final boolean useAnalyticsDefaultValue = true;

    /**
     * Single shared instance, created by the first getInternalInstance call and not replaced
     * afterwards.
     */
    private static SapoAnalytics instance;

    private String sapoUniqueId;

    /**
     * Static so getInstance can set it before any instance exists; each getInstance call
     * overwrites it with the application's current value.
     */
    protected static Long uniqueGlobalSessionId;

    private Context context;

    private boolean isTablet;

    private float density;

    private float widthInPixels;

    private float heightInPixels;

    private String appName;

    /**
     * The resource flag ANDed with the stored user choice; isAnalyticsEnabled writes this field
     * each time it runs.
     */
    private boolean useAnalytics;

    /**
     * Read from a boolean resource; when false, both dispatch methods return without touching any
     * tracker.
     */
    private boolean enableManualDispatch;

    /**
     * Keyed by trackingId; nothing in this class removes entries, closed trackers included.
     */
    private Map<String, Tracker> trackerList;

    /**
     * Static and shared by every instance; a constructor call keeps the earlier value when the
     * configured name is empty or invalid, and falls back to strictly_manual only while it is
     * still null.
     */
    protected static DispatchType dispatchType = null;

    /**
     * Both branches require the application object to be a SapoApplication; otherwise the cast
     * throws ClassCastException before the constructor's own check is reached.
     */
    public static synchronized SapoAnalytics getInstance(ContextWrapper activity) {

        if (activity instanceof Activity) {
            uniqueGlobalSessionId = ((SapoApplication) ((Activity) activity).getApplication()).getUniqueGlobalSessionId();
        } else {
            uniqueGlobalSessionId = ((SapoApplication) activity.getApplicationContext()).getUniqueGlobalSessionId();
        }

        return getInternalInstance(activity.getApplicationContext());

    }

    protected static synchronized SapoAnalytics getInternalInstance(Context context) {

        if (instance == null) {
            instance = new SapoAnalytics(context);
        } else {
            // Later calls only swap the context; metrics, app name and dispatch settings stay as
            // read at construction, and trackers keep the context they were built with.
            instance.context = context;
        }

        return instance;
    }

    public enum DispatchType {
        strictly_manual,
        on_every_hit,
        on_network_activity
    }

    public SapoAnalytics(Context context) {
        Log.configFromContext(context);

        this.context = context;

        this.useAnalytics = this.isAnalyticsEnabled();

        trackerList = new HashMap<String, Tracker>();

        Application app = (Application) context.getApplicationContext();

        // Checked here because the device identifier read next comes from SapoApplication.
        if (!(app instanceof SapoApplication)) {
            throw new UnsupportedOperationException("app Application must extend SapoApplication");
        }

        sapoUniqueId = ((SapoApplication) app).getDeviceIdentifier();

        this.isTablet = UiUtils.isTabletDevice(context);

        this.appName = context.getString(R.string.sapokit_analytics_app_name);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        this.widthInPixels = metrics.widthPixels;
        this.heightInPixels = metrics.heightPixels;

        String dispatchTypeString = context.getString(R.string.sapokit_analytics_dispatch_type);
        if (!TextUtils.isEmpty(dispatchTypeString)) {
            try {
                // valueOf needs the exact constant name, such as on_every_hit; any other text
                // throws IllegalArgumentException, which is logged and leaves dispatchType
                // unchanged.
                DispatchType dispatchTypeTmp = DispatchType.valueOf(dispatchTypeString);
                if (dispatchTypeTmp != null) {
                    dispatchType = dispatchTypeTmp;
                }

            } catch (Exception e) {
                Log.e(TAG, "SapoAnalytics() - Invalid DispatchType configured: " + dispatchTypeString, e);
            }
        }

        if (dispatchType == null) {
            Log.w(TAG, "SapoAnalytics() - No DispatchType found. Using 'strictly_manual' as default.");
            dispatchType = DispatchType.strictly_manual;
        }

        this.enableManualDispatch = context.getResources().getBoolean(R.bool.sapokit_analytics_enable_manual_dispatch);
    }

    /**
     * Returns one Tracker per trackingId, built on first request. The tracker captures the
     * dispatch flags as they are at creation; later enableAnalytics calls also reach it.
     */
    public Tracker getTracker(String trackingId) {

        Tracker tracker = trackerList.get(trackingId);

        if (tracker == null) {

            Log.d(TAG, "getTracker() - Creating new tracker with trackingId=" + trackingId);

            // The hit-by-hit dispatch flag is true only in on_every_hit mode; the other values are
            // passed as the constructor read them.
            tracker = new Tracker(context, appName, trackingId, sapoUniqueId, isTablet, density, widthInPixels, heightInPixels, dispatchType == DispatchType.on_every_hit, enableManualDispatch, useAnalytics);

            trackerList.put(trackingId, tracker);

        } else {
            Log.d(TAG, "getTracker() - Getting already created tracker with trackingId=" + trackingId);
        }

        return tracker;
    }

    public Tracker getDefaultTracker() {

        // The default tracker's id is the sapokit_analytics_domain string, so it is the same
        // tracker that getTracker returns for that text.
        String defaultTrackerTrackingId = context.getString(R.string.sapokit_analytics_domain);

        Tracker defaultTracker = trackerList.get(defaultTrackerTrackingId);

        if (defaultTracker == null) {
            defaultTracker = getTracker(defaultTrackerTrackingId);
        }

        return defaultTracker;
    }

    /**
     * Persists the user choice, then recomputes useAnalytics from both the resource flag and the
     * stored preference, and hands it to the trackers already created.
     */
    public void enableAnalytics(boolean enable) {

        SharedPreferencesOperations.getInstance(context, SessionTracker.SHARED_PREFERENCES_ANALYTICS).storeValue(ANALYTICS_KEY_ENABLED, enable, false);

        // The stored choice is ANDed with the resource flag, so enable(true) cannot switch
        // analytics on when the resource is false: resource false with stored true gives false.
        this.useAnalytics = this.isAnalyticsEnabled();

        for (Tracker tracker : trackerList.values()) {
            tracker.setUseAnalytics(useAnalytics);
        }
    }

    public boolean isAnalyticsEnabled() {

        try {
            // A missing resource throws and falls back to true, so only an explicit false in
            // resources switches analytics off.
            useAnalytics = this.context.getResources().getBoolean(R.bool.sapokit_config_use_analytics);
        } catch (Exception e) {
            useAnalytics = useAnalyticsDefaultValue;
        }

        // With no stored choice the preference reads as true, which leaves the resource value as
        // the result.
        useAnalytics &= SharedPreferencesOperations.getInstance(context, SessionTracker.SHARED_PREFERENCES_ANALYTICS).retrieveBooleanValue(ANALYTICS_KEY_ENABLED, useAnalyticsDefaultValue);

        return useAnalytics;
    }

    public void setNewSession() {

        Log.d(TAG, "setNewSession() - Start");

        if (trackerList == null || trackerList.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Tracker> tracker : trackerList.entrySet()) {

            tracker.getValue().setStartSession();
        }
    }

    public void closeTracker(Tracker tracker) {

        Log.d(TAG, "closeTracker() - Closing Tracker with trackingId==" + tracker.getTrackingId());

        // The tracker stays in trackerList, so a later getTracker with the same id returns this
        // same instance.
        tracker.close(false);
    }

    public void dispatch(boolean fromNetworkActiveEvent) {

        // A network-triggered call goes on only in on_network_activity mode, and dispatch() still
        // requires enableManualDispatch. Example: mode on_every_hit with fromNetworkActiveEvent
        // true returns here, while false skips this check.
        if (fromNetworkActiveEvent && dispatchType != DispatchType.on_network_activity) {
            Log.d(TAG, "dispatch() - Dispatch invoked from a Network source, but DispatchType is not 'on_network_activity'");
            return;
        }

        dispatch();
    }

    public void dispatch() {

        if (!enableManualDispatch) {
            Log.w(TAG, "dispatch() - Manual dispatch is not allowed.");
            return;
        }

        Log.d(TAG, "dispatch() - Dispatching all trackers");

        if (trackerList == null || trackerList.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Tracker> tracker : trackerList.entrySet()) {

            tracker.getValue().dispatch(false);
        }
    }
}
