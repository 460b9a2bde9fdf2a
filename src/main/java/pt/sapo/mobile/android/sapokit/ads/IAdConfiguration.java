package pt.sapo.mobile.android.sapokit.ads;

import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;

/**
 * Configuration of an ad banner: where it is asked for, its size, the URI whose observers are told
 * that a new banner is cached, and the HTTP client settings.
 */
public interface IAdConfiguration {

	/**
	 * @return the id that AdCache keys its instance by, and that the update services receive
	 */
	int uniqueId();

	/**
	 * @return true to tag the ad traffic in TrafficStats where the platform allows it
	 */
	boolean enableTrafficStatsIfPossible();

	/**
	 * @return the URL of the ad service, already holding its query part ('?')
	 */
	String getURL();

	int getBannerWidth();

	int getBannerHeight();

	/**
	 * @return the content URI notified when a new banner is ready
	 */
	String getNotificationURI();

	/**
	 * These are the HTTP client settings for the ad requests, the type that
	 * MyHttpClient.getInstance takes.
	 */
	IHttpClientConfiguration getHttpClientConfiguration();
}
