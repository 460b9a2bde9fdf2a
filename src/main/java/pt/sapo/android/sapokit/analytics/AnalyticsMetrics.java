/*
 * Builds and records analytics events. A MetricBuilder gathers optional attribute values for one
 * metric. build turns the non-empty values into a fixed-order attribute list, and send hands that
 * list to static helpers, which fill a Tracker.Builder and register it with the tracker. Calls
 * must go constructor, setters, build, then send; send before build returns false because the list
 * does not exist yet. One static tag buffer is shared by every builder, and the synchronized
 * sendGeneralEvent keeps one send's tag from mixing with another's.
 */
package pt.sapo.android.sapokit.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * This class abstracts the metrics that are common for every app that uses the
 * SapoAnalytics technologies.
 * 
 * This should provide the boring work of needing to define the metrics
 * envolved.
 * 
 */
public class AnalyticsMetrics {

	private static final String TAG = "SapoAnalytics_AnalyticsMetrics";
	
	/**
	 * Metrics defined for every app that should be
	 * necessary.
	 *
	 */
	public enum Metric {
		
		/**
		 * The string is the metric name sent to the tracker. The constant name itself is what the
		 * about facade passes to valueOf and uses as the event tag.
		 */
		PageRequest("page_request"),
		PageView("page_view"),
		PageError("page_error"),
		Actions("actions");
		
		private String attributeName;
		
		Metric(String attributeName) {
			this.attributeName = attributeName;
		}
		
		public String getAttributeName() { return attributeName; }
	}
	
	/**
	 * Error types defined for every app that should be
	 * necessary.
	 *
	 */
	public enum ErrorType {
		
		/**
		 * Sent as the error_type attribute. build logs an error when one is set on any metric
		 * other than PageError.
		 */
		UserOffline("user_offline"),
		NetworkError("network_error"),
		ParsingError("parsing_error");
		
		private String attributeName;
		
		ErrorType(String attributeName) {
			this.attributeName = attributeName;
		}
		
		public String getAttributeName() { return attributeName; }
	}
	
	/**
	 * Enum with all the action types allowed in the action attribute.
	 */
	public enum ActionType {
		/**
		 * Sent as the action attribute. Actions metrics are expected to carry one, but build only
		 * logs when it is missing.
		 */
		Open("open"),
		Close("close"),
		Expand("expand"),
		Collapse("collapse"),
		Start("start"),
		Stop("stop"),
		Pause("pause"),
		Click("click"),
		Share("share"),
		Execute("execute"); 
		
		private String attributeName;
		
		ActionType(String attributeName) {
			this.attributeName = attributeName;
		}
		
		public String getAttributeName() { return attributeName; }
	}
	
	private static class AnalyticsMetric {

		public String name;
		public double value;

		public AnalyticsMetric(String name, double value) {
			this.name = name;
			this.value = value;
		}
	}

	private static class AnalyticsAttribute {

		public String name;
		public String value;

		public AnalyticsAttribute(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}
	
	/**
	 * Keys under which builder values are sent; build adds them in this same order.
	 */
	private enum AttributeName {

		Section("section"),
		SubSection("sub_section"),
		Content("content"),
		SubContent("sub_content"),
		Type("type"),
		ErrorType("error_type"),
		Action("action"),
		ActionDetail("action_detail"),
		Referrer("referrer"),
		MetaData1("metadata_1"),
		MetaData2("metadata_2"),
		MetaData3("metadata_3"),
		;
		
		private String attributeName;
		
		AttributeName(String attributeName) {
			this.attributeName = attributeName;
		}
		
		public String getAttributeName() { return attributeName; }
	}
	
	private enum MetricType {
		absolute, counter, gauge
	}
	
	public static class MetricBuilder {
		
		private boolean setCumulative;
		/**
		 * The cumulative window in milliseconds, read from a resource only when setCumulative is
		 * true and 0 otherwise.
		 */
		private long cumulativeValue;
		private Metric metric;
		private AnalyticsMetric analyticsMetric;
		
		private String section;
		private String subSection;
		private String content;
		private String subContent;
		private String contentType;
		private ActionType action;
		private String actionDetail;
		private String referrer;
		private String metadata1;
		private String metadata2;
		private String metadata3;
		private ErrorType errorType;
		
		/**
		 * When set, send records a gauge carrying gaugeValue instead of an absolute count of 1.0.
		 */
		private boolean gauge;
		private long gaugeValue;
		
		//Internal list to hold all attributes
		private ArrayList<AnalyticsAttribute> attributesList;
		
		private Tracker tracker;
		
		/**
		 * The prefix of the event tag, which is applied only on cumulative sends.
		 */
		private String tag;
		
		public MetricBuilder(Tracker tracker, Metric metric, String eventTag, boolean setCumulative) {
			this.tracker = tracker;
			this.metric = metric;
			this.tag = eventTag;
			this.setCumulative = setCumulative;
			
			// With setCumulative, the tracker must be non-null here, because tracker.getContext()
			// supplies the resource.
			if (setCumulative)
				this.cumulativeValue = tracker.getContext().getResources().getInteger(R.integer.sapokit_analytics_cumulative_value_in_millis);
			else
				this.cumulativeValue = 0l;
			
			// Every event starts as the metric's attribute name with value 1.0; a gauge send
			// overwrites that value later.
			this.analyticsMetric = new AnalyticsMetric(metric.getAttributeName(), 1.0);
		}
		
		public MetricBuilder addSection(String section) {
			this.section = section;
			return this;
		}
		
		public MetricBuilder addSubSection(String subsection) {
			this.subSection = subsection;
			return this;
		}
		
		public MetricBuilder addContent(String content) {
			this.content = content;
			return this;
		}
		
		public MetricBuilder addSubContent(String subContent) {
			this.subContent = subContent;
			return this;
		}
		
		public MetricBuilder addContentType(String contentType) {
			this.contentType = contentType;
			return this;
		}
		
		public MetricBuilder addAction(ActionType action) {
			this.action = action;
			return this;
		}
		
		public MetricBuilder addActionDetail(String actionDetail) {
			this.actionDetail = actionDetail;
			return this;
		}
		
		public MetricBuilder addReferrer(String referrer) {
			this.referrer = referrer;
			return this;
		}
		
		public MetricBuilder addMetadata1(String metadata1) {
			this.metadata1 = metadata1;
			return this;
		}
		
		public MetricBuilder addMetadata2(String metadata2) {
			this.metadata2 = metadata2;
			return this;
		}
		
		public MetricBuilder addMetadata3(String metadata3) {
			this.metadata3 = metadata3;
			return this;
		}
		
		public MetricBuilder addErrorType(ErrorType errorType) {
			this.errorType = errorType;
			return this;
		}
		
		private void addAttribute(AttributeName attrName, String value) {
			// TextUtils.isEmpty treats null and "" alike, so unset or empty values add no
			// attribute.
			if (!TextUtils.isEmpty(value)) {
				this.attributesList.add(new AnalyticsAttribute(attrName.getAttributeName(), value));
			}
		}
		
		/**
		 * setGauge and setGaugeValue return void, so they cannot be chained; call them on the
		 * builder any time before send.
		 */
		public void setGauge() {
			this.gauge = true;
		}
		
		public void setGaugeValue(long value) {
			this.gaugeValue = value;
		}
		
		public MetricBuilder build(boolean validate) {
			
			// A new list is made on every call, so building twice does not duplicate attributes,
			// and values changed between builds are picked up.
			this.attributesList = new ArrayList<AnalyticsAttribute>();
			
			// Perform attributes validations (only logged)
			if (validate) {
				// Validation only logs; the event is still built and can still be sent.
				if (metric == Metric.Actions && action == null) {
					Log.e(TAG, "Invalid action. Action Type must be specified.");
				}
				
				if (metric != Metric.PageError && errorType != null) {
					Log.e(TAG, "This event must be an error because errorType is set to " + errorType.getAttributeName() + " and it's a metric of " + metric.getAttributeName());
				}
			}
			
			// Workflow for adding attributes
			addAttribute(AttributeName.Section, section);
			addAttribute(AttributeName.SubSection, subSection);
			addAttribute(AttributeName.Content, content);
			addAttribute(AttributeName.SubContent, subContent);
			addAttribute(AttributeName.Type, contentType);
			// Enum values are sent by their attribute names; for example, ActionType.Click becomes
			// action=click.
			addAttribute(AttributeName.ErrorType, (errorType != null ) ? errorType.getAttributeName() : null);
			addAttribute(AttributeName.Action, (action != null ) ? action.getAttributeName() : null);
			addAttribute(AttributeName.ActionDetail, actionDetail);
			addAttribute(AttributeName.Referrer, referrer);
			addAttribute(AttributeName.MetaData1, metadata1);
			addAttribute(AttributeName.MetaData2, metadata2);
			addAttribute(AttributeName.MetaData3, metadata3);
			
			return this;
		}
		
		/**
		 * Sends the event to the backend.
		 * 
		 * @return true if successfully stored the metric, false otherwise
		 */
		public boolean send() {
			
			// With no list (build not called) or no non-empty attribute, nothing is sent and false
			// is returned.
			if (attributesList != null && attributesList.size() > 0) {
				if (gauge) {
					return sendGaugeEvent(tracker, gaugeValue, analyticsMetric, attributesList);
				} else {
					// Absolute path: the value stays 1.0, and the tag and cumulative window apply
					// when setCumulative is true.
					return sendAbsoluteEvent(tracker, setCumulative, cumulativeValue, tag, analyticsMetric, attributesList);
				}
			}
			
			return false;
		};
		
		@Override
		public String toString() {
			
			// Before build there is no list, so Object's default text is returned.
			if (attributesList != null) {
				StringBuilder attrsStr = new StringBuilder();
				
				for (AnalyticsAttribute attr : attributesList) {
					attrsStr.append("    " + attr.name + ": " + attr.value + "\n");
 				}
				return attrsStr.toString();
				
			} else {
				return super.toString();
			}
		}
	}
	
	
	
	/*************************** AUX METHODS ****************************/
	
	protected static boolean sendAbsoluteEvent(Tracker tracker, boolean setCumulative, long cumulativeValue, String tagName, AnalyticsMetric metric, List<AnalyticsAttribute> attributes) {
		return sendGeneralEvent(MetricType.absolute, tracker, setCumulative, cumulativeValue, tagName, metric, attributes);
	}
	
	protected static boolean sendCounterEvent(Tracker tracker, boolean setCumulative, long cumulativeValue, String tagName, AnalyticsMetric metric, List<AnalyticsAttribute> attributes) {
		return sendGeneralEvent(MetricType.counter, tracker, setCumulative, cumulativeValue, tagName, metric, attributes);
	}
	
	protected static boolean sendGaugeEvent(Tracker tracker, AnalyticsMetric metric, List<AnalyticsAttribute> attributes) {
		// Gauges are sent with setCumulative false, so the tag argument here does not reach the
		// builder.
		return sendGeneralEvent(MetricType.gauge, tracker, false, 0l, String.valueOf(System.currentTimeMillis()), metric, attributes);
	}
	
	protected static boolean sendGaugeEvent(Tracker tracker, long value, AnalyticsMetric metric, List<AnalyticsAttribute> attributes) {
		// Overwrites the value on the passed object. For a builder this is its own
		// analyticsMetric, so the gauge value stays on it for later sends.
		metric.value = value;
		return sendGeneralEvent(MetricType.gauge, tracker, false, 0l, String.valueOf(value), metric, attributes);
	}
	
	/**
	 * Static and shared by all builders; sendGeneralEvent is synchronized so that clearing and
	 * appending across one send are not mixed with another send's.
	 */
	private static StringBuffer tagBuilder = new StringBuffer();
	
	/**
	 * Returns the tracker's register result. When the list is empty or any input is null, it
	 * returns false after a warning.
	 */
	private static synchronized boolean sendGeneralEvent(MetricType metricType, Tracker tracker, boolean setCumulative, long cumulativeValue, String tagName, AnalyticsMetric metric, List<AnalyticsAttribute> attributes) {
		
		boolean result = false;
		
		if (attributes != null && attributes.size() > 0 && tracker != null && metric != null && metricType != null) {
			
			Tracker.Builder builder = new Tracker.Builder(tracker);
			// Cleared on each call because the buffer is static and still holds the previous
			// send's tag.
			tagBuilder.setLength(0);
			
			for (AnalyticsAttribute attr : attributes) {
				// Values are joined without separators in list order; for example, section About
				// and content news give "Aboutnews".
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
				// The event tag is tagName followed by the joined values. For example, tag
				// PageView with section About and content news gives PageViewAboutnews. The
				// cumulativeValue milliseconds are passed through as given.
				builder.setCumulative(cumulativeValue).setEventTag(tagName + tagBuilder.toString());
			}
			
			return builder.register(tracker);
			
		} else {
			Log.w(TAG, "sendGeneralEvent() - Invalid values.");
		}
		
		return result;
	}
}
