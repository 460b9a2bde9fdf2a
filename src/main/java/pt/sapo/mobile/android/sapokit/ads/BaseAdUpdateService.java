/*
 * Fetches an ad description as JSON, turns it into a cached banner bitmap, and notifies a content
 * URI so observers reload. A run starts in one of two ways. onStart stops the service right after
 * launching the run, while a bound client calling sync on the LocalBinder leaves it running. Both
 * go through init, which loads the IAdConfiguration picked by the intent's unique id, and then
 * through yasync. yasync builds the request URL, launches a DownloadJSONTask and, in its callback,
 * moves parsing and the image download to a background AsyncTask; onAdInfoParsed then caches the
 * bitmap through AdCache. Analytics events go through AdsAnalyticsFacade on the tracker made in
 * onCreate and are flushed with dispatch after each outcome.
 */
package pt.sapo.mobile.android.sapokit.ads;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.net.TrafficStatsCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.ErrorType;
import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.ads.AdsAnalyticsFacade.ErrorDetail;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.VersionCodes;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

/**
 * <p>
 * Base class for generic usage (absolutely generic) of SAPO Ads.
 * 
 */
@SuppressLint("Registered")
public class BaseAdUpdateService extends Service {

	/**
	 * Ads whose imageURL contains this path are treated as a 1x1 placeholder in onAdInfoParsed:
	 * nothing is downloaded or cached, and only a BANNER_1x1 type event is sent.
	 */
	protected static final String IMAGE1X1 = "/1x1.gif";
	// Used on intents to fetch specific configuration id
	public static final String EXTRA_CONFIGURATION_UNIQUE_ID = "EXTRA_CONFIGURATION_UNIQUE_ID";

	private static final String TAG = BaseAdUpdateService.class.getSimpleName();

	/**
	 * Bound clients trigger a sync through this interface; onBind hands out the LocalBinder, which
	 * implements it.
	 */
	public interface ISyncService {
		void sync();
	}

	public class LocalBinder extends Binder implements ISyncService {
		@Override
		public void sync() {
			// Passing false keeps the service running for the bound client; onStart passes true
			// instead.
			serviceSync(false);
		}
	}

	/**
	 * stopSelf only asks the system to stop the service, and the rest of this call still runs, so
	 * yasync is reached in both cases.
	 */
	protected void serviceSync(final boolean stopService) {
		if (stopService) {
			stopSelf();
		}
		// Operation to be performed by the service
		yasync();
	}

	/** Application configuration */
	protected IAdConfiguration configuration;
	// Binder given to clients
	private IBinder binder;
	// Analytics (metrics)
	private SapoAnalytics sapoAnalytics;
	/**
	 * Created once in onCreate from the analytics domain string resource and used for every event
	 * this service sends.
	 */
	private Tracker tracker;

	/**
	 * Called when an activity is bound to the service
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// Configuration is reloaded from each binding intent before the binder is returned, so a
		// later sync uses the id from this bind.
		init(intent);
		return binder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Instantiates binder used to communicate with bound clients
		binder = new LocalBinder();
		// onCreate runs before onBind and onStart, so binder, sapoAnalytics and tracker are set
		// before any sync path reads them.
		sapoAnalytics = SapoAnalytics.getInstance(this);
		tracker = sapoAnalytics
				.getTracker(getString(R.string.sapokit_analytics_domain));
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		init(intent);
		// init must run first so that yasync sees the configuration chosen by this intent.
		serviceSync(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	protected void yasync() {
		// A page request event is sent on every sync before any check, so failed runs are counted
		// too.
		AdsAnalyticsFacade.sendAdBannerMetric(tracker, true);
		// Null here means init could not load a configuration from AdCache for the intent's id.
		if (configuration == null) {
			// Fatal error: we don't know how to proceed
			Log.e(TAG, "yasync() - Fatal! Configuration is null. Exiting.");
			AdsAnalyticsFacade.sendAdBannerError(tracker,
					ErrorType.UserOffline, ErrorDetail.InternalError);
			sapoAnalytics.dispatch();
		} else {
			String url = AdsUtils.addAllParametersToUrl(this,
					configuration.getURL(), configuration.getBannerWidth(),
					configuration.getBannerHeight());
			// addAllParametersToUrl passes an empty or null URL through unchanged and returns null
			// when the OAID step yields nothing; all of these end the run with an InvalidUrl
			// error.
			if (TextUtils.isEmpty(url)) {
				// Fatal error: we don't know how to proceed
				Log.e(TAG, "yasync() - Fatal! URL is null. Exiting.");
				AdsAnalyticsFacade.sendAdBannerError(tracker,
						ErrorType.UserOffline, ErrorDetail.InvalidUrl);
				sapoAnalytics.dispatch();
			} else {
				// Url is ready to work with
				final DownloadJSONTask downloadJSONTask = TasksPool
						.getInstance().getDownloadJSONTask(url,
								configuration.getHttpClientConfiguration(),
								true, configuration.enableTrafficStatsIfPossible());
				downloadJSONTask
						.setCallBackAction(new ICallbackAction<DownloadJSONTask, Object>() {
							@Override
							public void callback(
									final DownloadJSONTask task,
									final Object json,
									final boolean stopService) {
								// onPostExecute runs this callback on the main thread, so the JSON
								// parsing and the bitmap download in onAdInfoParsed are moved to a
								// new AsyncTask to keep network work off that thread.
								final AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(
											final Void... params) {
										if (BaseAdUpdateService.this != null) {
											// A null result covers both a failed download and a
											// body that parsed as neither a JSON object nor an
											// array.
											if (json != null) {
												Log.v(TAG,
														"yasync.DownloadJSONTask.callback() - Will parse valid JSON response.");
												parseJsonResponse((JSONObject) json);
											} else {
												Log.e(TAG,
														"yasync.DownloadJSONTask.callback() - Error fetching JSON response.");
												AdsAnalyticsFacade
														.sendAdBannerError(
																tracker,
																ErrorType.NetworkError,
																null);
												if (sapoAnalytics != null) {
													sapoAnalytics.dispatch();
												}
											}
											// stopService is the flag the DownloadJSONTask was
											// built with; stopping here happens only after the
											// result has been handled.
											if (stopService) {
												stopSelf();
											}
										}
										return null;
									}
								};
								tarefa.execute();
							}
						});

				// ---------------------------
				// Launch asynchronous task
				// ---------------------------
				if (AsyncTask.Status.PENDING.equals(downloadJSONTask
						.getStatus())) {
					// execute throws on a task that is not pending, so a task that is already
					// running or finished is not started again; the callback set above still
					// replaces the one it held.
					downloadJSONTask.execute(url);
				}
			}
		}
	}

	/**
	 * Method used to interpret JSON response
	 * 
	 * @param jsonResponse
	 */
	protected void parseJsonResponse(final JSONObject jsonResponse) {
		// optString returns an empty string for a missing key, so every value passed on is
		// non-null. A response without an ad object does nothing, and nothing is dispatched.
		final JSONObject targetObj = jsonResponse.optJSONObject("ad");
		if (targetObj != null) {
			final String targetURL = targetObj.optString("targetURL");
			final String imageURL = targetObj.optString("imageURL");
			final String viewURL = targetObj.optString("viewURL");
			final String extViewURL = targetObj.optString("ExtImpression");
			final String expires = targetObj.optString("TTL");
			onAdInfoParsed(targetURL, imageURL, viewURL, extViewURL, expires);
		}
	}

	protected void onAdInfoParsed(final String targetURL,
			final String imageURL, final String viewURL,
			final String extViewURL, final String expires) {
		if (imageURL.contains(IMAGE1X1)) {
			Log.v(TAG, "onAdInfoParsed - Bitmap is 1x1. Ignoring it.");
			AdsAnalyticsFacade.sendAdBannerType(tracker, false);
		} else {
			// Cached bitmaps are keyed by targetURL, the same key cacheBitmap receives in
			// notifyAdBannerContentResolver.
			Bitmap adBitmap = AdCache.getInstance(
					BaseAdUpdateService.this, configuration)
					.getCachedBitmap(targetURL);

			if (adBitmap != null) {
				// Load from cache
				notifyAdBannerContentResolver(adBitmap, targetURL, viewURL,
						extViewURL, expires);
				AdsAnalyticsFacade.sendAdBannerType(tracker, true);
			} else {
				// Load from network
				for (int i = 3; adBitmap == null && i > 0; i--) {
					try {
						adBitmap = downloadBitmapUri(
								MyHttpClient
										.getInstance(
												configuration
														.getHttpClientConfiguration())
										.getHttpClient(), imageURL,
								configuration.enableTrafficStatsIfPossible());
					} catch (final Exception e) {
						Log.e(TAG,
								"onAdInfoParsed() - Bitmap download error try "
										+ (3 - i) + "1", e);
					}
				}
				if (adBitmap != null) {
					notifyAdBannerContentResolver(adBitmap, targetURL, viewURL,
							extViewURL, expires);
					AdsAnalyticsFacade.sendAdBannerType(tracker, true);
				} else {
					Log.v(TAG, "onAdInfoParsed() - Bitmap is NULL");
					AdsAnalyticsFacade.sendAdBannerError(tracker,
							ErrorType.NetworkError, null);
				}
			}
		}
		// Dispatch runs after every branch, so the type or error event just queued is sent out.
		if (sapoAnalytics != null) {
			sapoAnalytics.dispatch();
		}
	}

	/**
	 * The bitmap is cached before notifyChange, so observers that reload on the notification find
	 * the new bitmap.
	 */
	private void notifyAdBannerContentResolver(final Bitmap adBitmap,
			final String targetURL, final String viewURL,
			final String extViewURL, final String expires) {
		Log.v(TAG, "notifyAdBannerContentResolver() - Start");
		// Caches bitmap
		AdCache.getInstance(this, configuration).cacheBitmap(
				adBitmap, targetURL, viewURL, extViewURL, expires);
		// Notifies content observers that there's new content
		getContentResolver().notifyChange(Uri.parse(configuration.getNotificationURI()), null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		stopSelf();
	}

	/**
	 * Download image.
	 * 
	 * @param httpClient
	 * @param uri
	 * @return Bitmap
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private Bitmap downloadBitmapUri(final HttpClient httpClient,
			final String uri, boolean enableTrafficStatsIfPossible) throws ClientProtocolException,
			IllegalStateException, IOException {
		Log.v(TAG, "downloadBitmapUri() - URI=" + uri);

		HttpEntity httpEntity = null;
		try {

			// The tag is set only when the configuration allows it and VersionCodes.SUPPORTS_FROYO
			// holds. The finally block clears it under the same condition, so the pooled AsyncTask
			// thread does not keep the tag for later work.
			if (enableTrafficStatsIfPossible && VersionCodes.SUPPORTS_FROYO) {
				// Set Traffic Stats tag for debug
				TrafficStatsCompat
						.setThreadStatsTag(AdCache.TRAFFIC_STATS_TAG.hashCode());
				Log.v(TAG,
						"callWebService() - TrafficStats tag for ADS is: "
								+ Integer.toHexString(AdCache.TRAFFIC_STATS_TAG.hashCode()));
			}
			
			final HttpGet httpGet = new HttpGet(uri);
			final HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any status but 200 returns null without decoding the body; the entity is still
			// consumed below, which releases the connection.
			httpEntity = httpResponse.getEntity();
			if (httpEntity == null || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			Log.v(TAG,
					"downloadBitmapUri() - For " + uri + ", size = "
							+ httpEntity.getContentLength() + ", enconding = "
							+ httpEntity.getContentEncoding() + ", type = "
							+ httpEntity.getContentType());

			final String contentEncoding = getHeaderValue(httpEntity
					.getContentEncoding());
			final long contentLength = httpEntity.getContentLength();
			final String contentType = getHeaderValue(httpEntity
					.getContentType());
			Log.v(TAG, "downloadBitmapUri() - For " + uri
					+ ", contentEncoding=" + contentEncoding
					+ ", contentLength=" + contentLength + ", contentType = "
					+ contentType);
			final InputStream contentStream = httpEntity.getContent();
			// decodeStream returns null when the bytes cannot be decoded as an image, and the
			// caller treats that like a failed attempt.
			return BitmapFactory.decodeStream(contentStream);

		} catch (final OutOfMemoryError e) {
			// OutOfMemoryError is an Error rather than an Exception, so it needs its own catch;
			// both catches fall through to return null.
			Log.e(TAG, "downloadBitmapUri() - Out of Memory", e);
		} catch (final Exception e) {
			Log.e(TAG, "downloadBitmapUri() - Unexpected Error", e);
		} finally {
			if (enableTrafficStatsIfPossible && VersionCodes.SUPPORTS_FROYO) {
				TrafficStatsCompat.clearThreadStatsTag();
			}
			// consumeContent may throw IOException, which escapes to the retry loop in
			// onAdInfoParsed.
			if (httpEntity != null) {
				httpEntity.consumeContent();
			}
		}
		return null;
	}

	private String getHeaderValue(final Header contentEncoding) {
		// Returns null when the entity sent no such header.
		return contentEncoding != null ? contentEncoding.getValue() : null;
	}

	protected void init(final Intent intent) {
		// Loads configuration; a service restarted by the system gets a null intent
		final int uniqueId = intent != null ? intent.getIntExtra(EXTRA_CONFIGURATION_UNIQUE_ID,
				0) : 0;
		// The id defaults to 0 when the extra is absent. If no AdCache is returned, configuration
		// keeps the value from an earlier init, which may still be null.
		final AdCache cache = AdCache.getInstance(this, uniqueId);
		if (cache != null) {
			configuration = cache.getAdConfiguration();
		}
	}

}
