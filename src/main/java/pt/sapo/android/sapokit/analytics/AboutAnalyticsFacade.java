/*
 * Sends an About-section metric through one tracker, which is created on the first call and cached
 * in a static field for all later calls.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.ContextWrapper;

public class AboutAnalyticsFacade {

    private static final String TAG = "AboutAnalyticsFacade";

    private static Tracker tracker = null;

    public static boolean sendAboutMetric(ContextWrapper context, String metricName) {
        Tracker tracker = getTracker(context);
        // Enum.valueOf throws IllegalArgumentException unless metricName exactly matches a Metric
        // constant name, such as "PageView".
        return sendAboutMetric(tracker, AnalyticsMetrics.Metric.valueOf(metricName));
    }

    /**
     * Send 'about' metric.
     *
     * @param tracker
     * @param metric
     */
    private static boolean sendAboutMetric(Tracker tracker, AnalyticsMetrics.Metric metric) {
        Log.v(TAG, "sendAboutMetric - About: " + metric);

        // The constant's name becomes the event tag, and the event is cumulative. Attributes are
        // validated by build, and the tracker's result is returned.
        return new AnalyticsMetrics.MetricBuilder(tracker, metric, metric.name(), true).addSection("About").build(true).send();
    }

    private static Tracker getTracker(ContextWrapper context) {

        // The first context decides the tracker, and later contexts are ignored. Its name comes
        // from the app's string resource sapokit_analytics_domain.
        if (tracker == null) {
            String appPackageName = context.getApplicationContext().getPackageName();

            SapoAnalytics sapoAnalytics = SapoAnalytics.getInstance(context);

            String domainIdentifier = "sapokit_analytics_domain";
            int resId = context.getResources().getIdentifier(domainIdentifier, "string", appPackageName);
            tracker = sapoAnalytics.getTracker(context.getString(resId));
        }

        return tracker;
    }
}
