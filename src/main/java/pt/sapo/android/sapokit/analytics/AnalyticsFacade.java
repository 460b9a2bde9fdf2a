package pt.sapo.android.sapokit.analytics;

import pt.sapo.mobile.android.sapokit.common.Log;

@Deprecated
public class AnalyticsFacade {

	private static final String TAG = "SapoAnalytics_AnalyticsFacade";

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long CUMULATIVE_VALUE = 10 * 60 * 1000l;
	
	private enum MetricType {
		absolute, counter, gauge
	}
	
	protected static class AnalyticsMetric {

		public String name;
		public double value;

		public AnalyticsMetric(String name, double value) {
			this.name = name;
			this.value = value;
		}
	}

	protected static class AnalyticsAttribute {

		public String name;
		public String value;

		public AnalyticsAttribute(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}
	
	/**
	 * Send simple view metric.
	 * 
	 * Event: page_view
	 * Attributes: -- according to each section, subsection (ps_PT, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendView(Tracker tracker, AnalyticsAttribute ...attributes) {
		// Every view event has value 1.0 and is cumulative, tagged "sendView" plus the attribute
		// values joined.
		sendAbsoluteEvent(tracker, true, "sendView", new AnalyticsMetric("page_view", 1.0), attributes);
	}

	/**
	 * Send view gauge metric.
	 * 
	 * Event: page_view_duration
	 * Attributes: -- according to each section, subsection (ps_PT, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param duration Duration in millisecond of the view
	 * @param attributes Event attributes
	 */
	protected static void sendViewDuration(Tracker tracker, long duration, AnalyticsAttribute ...attributes) {
		
		// Only a zero duration is skipped; negative durations are still sent.
		if (duration != 0) {
			sendGaugeEvent(tracker, new AnalyticsMetric("page_view_duration", duration), attributes);
			
		} else {			
			Log.w(TAG, "sendViewDuration() - View duration is 0. Not sending event.");
		}
	}
	
	/**
	 * Send search absolute metric.
	 * 
	 * Event search: search
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendSearch(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendSearchNews", new AnalyticsMetric("search", 1.0), attributes);
	}
	
	/**
	 * Send share absolute metric.
	 * 
	 * Event share: share
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendShare(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendShare", new AnalyticsMetric("share", 1.0), attributes);
	}
	
	/**
	 * Send open_browser absolute metric.
	 * 
	 * Event open_browser: open_browser
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendOpenBrowser(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenBrowser", new AnalyticsMetric("open_browser", 1.0), attributes);
	}

	
	/**
	 * Send page_load absolute metric.
	 * 
	 * Event page_load: page_load
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param pageNumber Page that is being loaded
	 * @param attributes Event attributes
	 */
	protected static void sendPageLoad(Tracker tracker, int pageNumber, AnalyticsAttribute ...attributes) {
		// Unlike the other absolute events, the value here is the page number rather than 1.0.
		sendAbsoluteEvent(tracker, true, "sendPageLoad", new AnalyticsMetric("page_load", pageNumber), attributes);		
	}
	
	/**
	 * Send highlight views absolute metric.
	 * 
	 * Event highlight views: highlight_views
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendHighlightViews(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendHighlightViews", new AnalyticsMetric("highlight_views", 1.0), attributes);
	}

	/**
	 * Send click cover absolute metric.
	 * 
	 * Event click cover: click_cover
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendClickCover(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickCover", new AnalyticsMetric("click_cover", 1.0), attributes);
	}

	/**
	 * Send click news absolute metric.
	 * 
	 * Event click news: click_news
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendClickNews(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickNews", new AnalyticsMetric("click_news", 1.0), attributes);
	}
	
	/**
	 * Send click photo absolute metric.
	 * 
	 * Event click photo: click_photo
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendClickPhoto(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickPhoto", new AnalyticsMetric("click_photo", 1.0), attributes);
	}
	
	/**
	 * Send click video absolute metric.
	 * 
	 * Event click video: click_video
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendClickVideo(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickVideo", new AnalyticsMetric("click_video", 1.0), attributes);
	}
	
	/**
	 * Send click photogallery absolute metric.
	 * 
	 * Event click photogallery: click_photogallery
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendClickPhotoGallery(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickPhotoGallery", new AnalyticsMetric("click_photogallery", 1.0), attributes);
	}

	
	
	/**
	 * Send open cover absolute metric.
	 * 
	 * Event open cover: open_cover
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendOpenCover(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenCover", new AnalyticsMetric("open_cover", 1.0), attributes);
	}

	/**
	 * Send open news absolute metric.
	 * 
	 * Event open news: open_news
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendOpenNews(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenNews", new AnalyticsMetric("open_news", 1.0), attributes);
	}
	
	/**
	 * Send open photo absolute metric.
	 * 
	 * Event open photo: open_photo
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendOpenPhoto(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenPhoto", new AnalyticsMetric("open_photo", 1.0), attributes);
	}
	
	/**
	 * Send open video absolute metric.
	 * 
	 * Event open video: open_video
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendOpenVideo(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenVideo", new AnalyticsMetric("open_video", 1.0), attributes);
	}
	
	/**
	 * Send open photogallery absolute metric.
	 * 
	 * Event open photo gallery: open_photogallery
	 * Attributes: -- according to each section, subsection (news, politics, ...)
	 * 
	 * @param tracker Tracker context
	 * @param attributes Event attributes
	 */
	protected static void sendOpenPhotoGallery(Tracker tracker, AnalyticsAttribute ...attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenPhotoGallery", new AnalyticsMetric("open_photogallery", 1.0), attributes);
	}
	

	
	
	
	/*************************** AUX METHODS ****************************/
	
	protected static void sendAbsoluteEvent(Tracker tracker, boolean setCumulative, String tagName, AnalyticsMetric metric, AnalyticsAttribute ...attributes) {
		sendGeneralEvent(MetricType.absolute, tracker, setCumulative, tagName, metric, attributes);
	}
	
	protected static void sendCounterEvent(Tracker tracker, boolean setCumulative, String tagName, AnalyticsMetric metric, AnalyticsAttribute ...attributes) {
		sendGeneralEvent(MetricType.counter, tracker, setCumulative, tagName, metric, attributes);
	}
	
	protected static void sendGaugeEvent(Tracker tracker, AnalyticsMetric metric, AnalyticsAttribute ...attributes) {
		// Gauges are never cumulative, so the time-based tag is passed but never applied.
		sendGeneralEvent(MetricType.gauge, tracker, false, String.valueOf(System.currentTimeMillis()), metric, attributes);
	}

	
	/**
	 * Shared across calls; sendGeneralEvent is synchronized so that concurrent calls do not mix
	 * their tags.
	 */
	private static StringBuilder tagBuilder = new StringBuilder();
	
	private static synchronized void sendGeneralEvent(MetricType metricType, Tracker tracker, boolean setCumulative, String tagName, AnalyticsMetric metric, AnalyticsAttribute ...attributes) {
		
		if (tracker != null && metric != null && metricType != null) {
			
			Tracker.Builder builder = new Tracker.Builder(tracker);
			tagBuilder.setLength(0);
			
			// A null attributes array throws here; pass no arguments rather than null.
			for (AnalyticsAttribute attr : attributes) {
				// Attribute values are joined with no separator, in the order given, so ("a","bc")
				// and ("ab","c") give the same tag.
				tagBuilder.append(attr.value);
				builder.addStringAttribute(attr.name, attr.value);
			}

			switch (metricType) {
				case absolute: {
					builder.addMetricAbsolute(metric.name, metric.value);
					break;
				}
				case counter: {
					builder.addMetricCounter(metric.name, metric.value);
					break;
				}
				case gauge: {
					builder.addMetricGauge(metric.name, metric.value);
					break;
				}
			}
			
			if (setCumulative) {
				// Example: tag "sendShare" with attributes "news" and "politics" gives event tag
				// "sendSharenewspolitics".
				builder.setCumulative(CUMULATIVE_VALUE).setEventTag(tagName + tagBuilder.toString());
			}
			
			builder.register(tracker);
			
		} else {
			Log.w(TAG, "sendGeneralEvent() - Invalid values.");
		}
	}
}
