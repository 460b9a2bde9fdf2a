/*
 * Builds analytics metrics with the library's MetricBuilder and sends them through a given
 * Tracker, and keeps a few local counters in a preferences file. Each send method picks a Metric
 * and a tag, chains the page fields onto one builder, builds it as cumulative and returns the
 * boolean that send() reports. The counter and session helpers read and write the same
 * "AnalyticsValues" preferences file, so a value stored by one is seen by the others.
 */
package pt.sapo.mobile.android.cinema;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

public class CinemaAnalyticsFacade {

    private static final String TAG = "CinemaAnalyticsFacade";
    private static final String SHARED_PREFERENCES_VALUES = "AnalyticsValues";

    /**
     * Passed to build() in send(); the other send methods pass the literal true, so the metrics
     * here are built the same way.
     */
    private static final boolean SET_CUMULATIVE = true;

    /**
     * Maps each kind of page hit to the tag string handed to MetricBuilder; send() also uses it to
     * choose the Metric.
     */
    public enum TYPE {
        PAGE_REQUEST("PageRequest"),
        PAGE_VIEW("PageView");

        final String tag;

        TYPE(final String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    public static boolean send(final TYPE type, final Tracker tracker, final String section, final String refererrer,
                               final String content, final String subSection, final String contentType, final AnalyticsMetrics.ActionType action, final String actionDetail) {

        // Only PAGE_VIEW maps to the PageView metric; the other constant, PAGE_REQUEST, gets
        // PageRequest. A null type passes this comparison but throws a NullPointerException at
        // type.getTag() on the next line.
        final AnalyticsMetrics.Metric metric = type == TYPE.PAGE_VIEW ? AnalyticsMetrics.Metric.PageView : AnalyticsMetrics.Metric.PageRequest;
        final AnalyticsMetrics.MetricBuilder analyticsMetric = new AnalyticsMetrics.MetricBuilder(tracker, metric, type.getTag(), true);

        // Logs the fields joined by " ; ", e.g. "PageView ; home ; ..."; action.getAttributeName()
        // is called here, so a null action throws before anything is sent.
        Log.e("Cinema ANALYTICS", new StringBuilder(type.getTag()).append(" ; ").append(section).append(" ; ").append(refererrer).append(" ; ").append(content)
                .append(" ; ").append(subSection).append(" ; ").append(contentType).append(" ; ").append(action.getAttributeName()).append(" ; ").append(actionDetail).toString());

        // Each builder call returns the builder, so the fields chain onto one metric; the method
        // returns whatever send() on the built metric returns.
        return analyticsMetric.addSection(section).addSubSection(subSection).addReferrer(refererrer).addContent(content)
                .addContentType(contentType).addAction(action).addActionDetail(actionDetail).build(SET_CUMULATIVE).send();
    }

    public static boolean sendPageView(final Tracker pTracker, final String pSection, final String pContent,
                                       final String pContentType, final String pMetadata0, final String pMetadata1) {

        final AnalyticsMetrics.MetricBuilder metricBuilder = new AnalyticsMetrics.MetricBuilder(pTracker, AnalyticsMetrics.Metric.PageView, "PageView", true);

        // pMetadata0 goes to the referrer field and pMetadata1 to metadata 1, the same mapping
        // that sendPageError and sendAction use.
        return metricBuilder.addSection(pSection).addContent(pContent).addContentType ( pContentType ).addReferrer  ( pMetadata0 ).
                addMetadata1 ( pMetadata1 ).build(true).send();
    }

    public static boolean sendPageError(final Tracker pTracker, final AnalyticsMetrics.ErrorType pErrorType, final String pSection,
                                        final String pContent, final String pContentType, final String pMetadata0, final String pMetadata1) {

        final AnalyticsMetrics.MetricBuilder metricBuilder = new AnalyticsMetrics.MetricBuilder(pTracker, AnalyticsMetrics.Metric.PageError, "PageError", true);

        // Same fields as sendPageView plus the error type, sent under the PageError metric and
        // tag.
        return metricBuilder.addSection(pSection).addContent(pContent).addContentType(pContentType).addErrorType(pErrorType).
                addReferrer(pMetadata0).addMetadata1(pMetadata1).build(true).send();

    }

    public static boolean sendAction(final Tracker pTracker, final AnalyticsMetrics.ActionType pActionType, final String pActionDetail, final String pSection,
                                     final String pContent, final String pContentType, final String pMetadata0, final String pMetadata1) {

        // The tag is "Actions" followed by the action's enum constant name, so each action type is
        // tracked under its own tag; a null pActionType throws here.
        final String TAG_PAGE_ACTIONS = "Actions" + pActionType.name();

        final AnalyticsMetrics.MetricBuilder metricBuilder = new AnalyticsMetrics.MetricBuilder(pTracker, AnalyticsMetrics.Metric.Actions, TAG_PAGE_ACTIONS, true);

        return  metricBuilder.addSection(pSection).addContent(pContent).addContentType ( pContentType ).addAction  ( pActionType ).
                addActionDetail ( pActionDetail ).addReferrer ( pMetadata0 ).addMetadata1 ( pMetadata1 ).build(true).send();
    }

    public static boolean sendClickMenuButton(final Tracker tracker, final String menuId, final String label) {
        return false;
    }

    private static void incrementAnalyticsMetric(final Context context, String metricId) {
        // Reads the stored count, which is 0 when the key is absent, adds one and writes it back
        // under the same key.
        int currValue = retrieveValue(context, metricId);
        final SharedPreferencesOperations sharedPreferencesOperations = SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_VALUES);
        currValue++;
        sharedPreferencesOperations.storeValue(metricId, currValue, false);
    }

    public static int retrieveValue(final Context context, String metricId) {
        final SharedPreferencesOperations sharedPreferencesOperations = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_VALUES);
        return sharedPreferencesOperations.retrieveIntegerValue(metricId, 0);
    }

    private static void addSession(final Context context, final String sessionId) {
        Log.d(TAG, "addSession() - sessionId=" + sessionId);
        final SharedPreferencesOperations sharedPreferencesOperations = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_VALUES);
        // The whole set of session ids is read, extended and stored back; being a Set, it ignores
        // an id already present, so each distinct session counts once.
        Set<String> listOfVisitors = sharedPreferencesOperations.retrieveStringSetValue("SESSIONS", new HashSet<String>());
        listOfVisitors.add(sessionId);
        SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_VALUES).storeValue("SESSIONS", listOfVisitors, false);
    }

    /**
     * Counts the distinct ids stored under "SESSIONS" by addSession, and returns 0 when none are
     * stored.
     */
    public static int retrieveNumberOfSessions(final Context context, final String tag) {
        final SharedPreferencesOperations sharedPreferencesOperations = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_VALUES);
        final Set<String> listOfVisitors = sharedPreferencesOperations.retrieveStringSetValue("SESSIONS", new HashSet<String>());
        if (listOfVisitors != null && !listOfVisitors.isEmpty()) {
            return listOfVisitors.size();
        }
        return 0;
    }
}
