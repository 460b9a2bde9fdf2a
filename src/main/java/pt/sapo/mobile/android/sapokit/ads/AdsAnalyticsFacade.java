package pt.sapo.mobile.android.sapokit.ads;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.ActionType;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.ErrorType;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.Metric;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.MetricBuilder;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Contains reusable AnalyticsMetrics for Ads entities
 * 
 */
public class AdsAnalyticsFacade {

	/**
	 * Log tag for the class-level messages; each send method passes its own event tag to
	 * MetricBuilder instead.
	 */
	private static final String TAG = AdsAnalyticsFacade.class.getSimpleName();
	private static final String SECTION_AD_BANNER = "AdBanner";
	private static final String SECTION_AUTO_PROMOTION = "AutoPromotion";

	/**
	 * Set cumulative event information or not
	 */
	private static final boolean SET_CUMULATIVE = true;

	/**
	 * Error detail sent as the first metadata field of a PageError metric, using the lower-case
	 * attribute name rather than the enum constant name.
	 */
	public static enum ErrorDetail {
		InternalError("internal_error"), InvalidUrl("invalid_url"), ExpiredTtl(
				"expired_ttl"), InvalidContainer("invalid_container"), VersionNotSupported(
				"version_not_supported");

		private String attributeName;

		private ErrorDetail(final String attributeName) {
			this.attributeName = attributeName;
		}

		public String getAttributeName() {
			return attributeName;
		}
	}

	/**
	 * Send Page Request (<b>true</b>) or Page View (<b>false</b>)
	 * 
	 * @param tracker
	 * @return <b>true</b> if sent
	 */
	public static boolean sendAdBannerMetric(final Tracker tracker,
			final boolean pageRequest) {
		Log.v(TAG, "sendAdBannerMetric() - Metric="
				+ (pageRequest ? "PageRequest" : "PageView"));
		// The event tag is the identifier handed to MetricBuilder, so page requests and page views
		// are built under distinct names.
		final String eventTag = pageRequest ? "sendAdBannerPageRequest"
				: "sendAdBannerPageView";
		final MetricBuilder builder = new MetricBuilder(tracker,
				pageRequest ? Metric.PageRequest : Metric.PageView, eventTag,
				SET_CUMULATIVE);
		return builder.addSection(SECTION_AD_BANNER).build(true).send();
	}

	/**
	 * Send positive or negative (<b>true</b>) or (<b>false</b>) button click
	 * event
	 * 
	 * @param tracker
	 * @return <b>true</b> if sent
	 */
	public static boolean sendAutoPromotionButtonClick(final Tracker tracker,
			final boolean positiveButton, final String bannerId,
			final String appName) {
		Log.d(TAG, "sendAutoPromotionButtonClick() - Metric=Actions, positiveButton=" + positiveButton
				+ ", bannerId=" + bannerId + ", appName=" + appName);
		// The builder identifier concatenates flag, banner id and app name without separators,
		// e.g. true + "b7" + "news" gives "sendAutoPromotionButtonClicktrueb7news"; a null id or
		// name appears as "null".
		final String eventTag = "sendAutoPromotionButtonClick" + positiveButton
				+ bannerId + appName;
		final MetricBuilder builder = new MetricBuilder(tracker,
				Metric.Actions, eventTag, SET_CUMULATIVE);
		return builder.addAction(ActionType.Click)
				.addActionDetail(positiveButton ? "BUTTON_YES" : "BUTTON_NO")
				.addSection(SECTION_AUTO_PROMOTION).addSubSection(appName)
				.addContent(bannerId).build(true).send();
	}

	/**
	 * Send a new Ad Banner event
	 * 
	 * @param tracker
	 * @param bannerId
	 * @param appName
	 * @return <b>true</b> if send
	 */
	public static boolean sendAutoPromotionImpression(final Tracker tracker,
			final String bannerId, final String appName) {
		Log.d(TAG, "sendAutoPromotionImpression() - Metric=Actions, bannerId=" + bannerId
				+ ", appName=" + appName);
		// Identifier varies per banner and app, so impressions for different banners are built
		// under different names.
		final String eventTag = "sendAutoPromotionImpression" + bannerId + appName;
		final MetricBuilder builder = new MetricBuilder(tracker,
				Metric.Actions, eventTag, SET_CUMULATIVE);
		return builder.addAction(ActionType.Open).addActionDetail("impression")
				.addSection(SECTION_AUTO_PROMOTION).addSubSection(appName)
				.addContent(bannerId).build(true).send();
	}

	/**
	 * Send a new Ad Banner type event
	 * 
	 * @param tracker
	 * @param adBannerJpeg
	 * @return <b>true</b> if send
	 */
	public static boolean sendAdBannerType(final Tracker tracker, final boolean adBannerJpeg) {
		Log.d(TAG, "sendAdBannerType() - Metric=Actions, adBannerJpeg=" + adBannerJpeg);
		// Identifier is "sendAdBannerTypetrue" or "sendAdBannerTypefalse", one per banner kind.
		final String eventTag = "sendAdBannerType" + adBannerJpeg;
		final MetricBuilder builder = new MetricBuilder(tracker,
				Metric.Actions, eventTag, SET_CUMULATIVE);
		return builder.addSection(SECTION_AD_BANNER).addAction(ActionType.Open)
				.addActionDetail(adBannerJpeg ? "BANNER_JPEG" : "BANNER_1x1")
				.build(true).send();
	}

	/**
	 * Sends a new Ad Banner Click event
	 * 
	 * @param tracker
	 * @return <b>true</b> if sent
	 */
	public static boolean sendAdBannerClick(final Tracker tracker) {
		Log.d(TAG, "sendAdBannerClick() - Metric=Actions");
		final String eventTag = "sendAdBannerClick";
		final MetricBuilder builder = new MetricBuilder(tracker,
				Metric.Actions, eventTag, SET_CUMULATIVE);
		return builder.addSection(SECTION_AD_BANNER)
				.addAction(ActionType.Click).build(true).send();
	}

	/**
	 * Sends a PageError metric for the auto-promotion section; errorType must be non-null because
	 * name() is called on it in the log line. A null errorDetail is logged as "empty" and no
	 * metadata is added.
	 */
	public static boolean sendAutoPromotionError(final Tracker tracker,
			final ErrorType errorType, final ErrorDetail errorDetail) {
		Log.v(TAG, "sendAutoPromotionError() - Metric=Actions" +
				", errorType=" + errorType.name() +
				", errorDetail=" + (errorDetail == null ? "empty"
						: errorDetail.name()));
		// Unlike the ad banner error, the detail name is part of the identifier, so each
		// errorType/detail pair gets its own identifier.
		final String eventTag = "sendAutoPromotionPageError" + errorType
				+ (errorDetail == null ? "empty" : errorDetail.name());
		final MetricBuilder builder = new MetricBuilder(tracker,
				Metric.PageError, eventTag, SET_CUMULATIVE);

		builder.addSection(SECTION_AUTO_PROMOTION).addErrorType(errorType);
		if (errorDetail != null) {
			builder.addMetadata1(errorDetail.getAttributeName());
		}
		return builder.build(true).send();
	}

	/**
	 * Sends a PageError metric for the ad banner section; errorType must be non-null. The
	 * identifier holds only the error type, so different details of the same type share it.
	 */
	public static boolean sendAdBannerError(final Tracker tracker,
			final ErrorType errorType, final ErrorDetail errorDetail) {
		Log.v(TAG, "sendAdBannerError() - Metric=Actions" +
				", errorType=" + errorType.name() +
				", errorDetail=" + (errorDetail == null ? "empty"
						: errorDetail.name()));
		final String eventTag = "sendAdBannerError" + errorType;
		final MetricBuilder builder = new MetricBuilder(tracker,
				Metric.PageError, eventTag, SET_CUMULATIVE);

		builder.addSection(SECTION_AD_BANNER).addErrorType(errorType);
		if (errorDetail != null) {
			builder.addMetadata1(errorDetail.getAttributeName());
		}
		return builder.build(true).send();
	}
}
