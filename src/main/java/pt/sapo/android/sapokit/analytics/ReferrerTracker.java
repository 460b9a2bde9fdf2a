package pt.sapo.android.sapokit.analytics;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * <h2>ReferrerTracker Class</h2>
 * This WakefulBroadcastReceiver handles the install referrer received 
 * from Google Play Store and tracks its campaign id and source as an
 * analytics action.
 */
public class ReferrerTracker extends WakefulBroadcastReceiver{

	public static final String TAG = ReferrerTracker.class.getSimpleName();

	/**
	 * As keys some predefined values 
	 */
	public static final String REFERRER_KEY = "referrer";
	/**
	 * Word characters and spaces only, so a source is cut at the first '&', '-' or other symbol.
	 */
	public static final String W_REGEX = "([\\w ]+)";
	
	/**
	 * Accepted Referrer Action
	 */
	private static final String REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
	
	/**
	 * Regex 
	 */
	private static final Pattern SOURCE_PATTERN = Pattern.compile("utm_source=("+W_REGEX+")");
	/**
	 * Campaign ids must be numeric; "utm_campaign=abc" yields no id, and nothing is tracked.
	 */
	private static final Pattern CAMPAIGN_ID_PATTERN = Pattern.compile("utm_campaign=([0-9]+)");

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "onReceive() - Start");
		
		// Broadcasts with another action, or with no extras or no referrer key, are ignored; a
		// null action would throw here.
		if (intent.getAction().equals(REFERRER_ACTION) && (intent.getExtras() != null) && (intent.hasExtra(REFERRER_KEY))) { 
			
			String sourceValue = null;
			String campaignIdValue = null;
			Matcher m;
			
			String referrer = intent.getExtras().getString(REFERRER_KEY);
			// Find for 'source'
			m = SOURCE_PATTERN.matcher(referrer);
			// find() takes the first occurrence anywhere in the string, so "xutm_source=" would
			// also match.
			if (m.find()) 
				sourceValue =  m.group(1);
			// Find for 'campaign_ID'
			m = CAMPAIGN_ID_PATTERN.matcher(referrer);
			if (m.find()) 
				campaignIdValue = m.group(1);
			// Only track when a campaign id was found
			if (campaignIdValue != null) {
				// Get Tracker instance
				Tracker tracker = getTracker(context);
				// Prepare action to send
				sendAction(tracker, campaignIdValue, sourceValue);
			}
		}
	}
	
	/**
	 * Prepares an analytics action and sends it through the given Tracker.
	 * @param tracker analytics tracker
	 * @param campaignId
	 * @param source
	 */
	private void sendAction(Tracker tracker, String campaignId, String source) {
		
		Log.d(TAG, "sendAction() - Start with campaignId="+campaignId+", source="+source);

        AnalyticsMetrics.MetricBuilder mb = new AnalyticsMetrics.MetricBuilder(tracker, AnalyticsMetrics.Metric.Actions, "Action", true);
        mb.addAction(AnalyticsMetrics.ActionType.Execute);
        mb.addActionDetail(source);
        mb.addSection("CampaignTracking");
        mb.addSubSection(campaignId);

        // Dispatch is forced right after the send, so the install campaign does not wait for the
        // hit threshold.
        mb.build(true).send();
        
        tracker.dispatch();
	}
	
	/**
	 * @param context
	 * @return analytics tracker for the configured domain.
	 */
	private Tracker getTracker(Context context) {
		
 		Resources resources = context.getResources(); 
        final int sapokit_analytics_domain = resources.getIdentifier("sapokit_analytics_domain", "string",
        		context.getPackageName());               
		// The tracker is resolved for the app's configured analytics domain, the same domain the
		// timestamp aspect uses.
		SapoAnalytics sa =  SapoAnalytics.getInstance(new ContextWrapper(context));
		return sa.getTracker(context.getString(sapokit_analytics_domain));
	}
}
