/*
 * Talks to the promotion server through a shared Apache HttpClient configured with a 4000 ms
 * timeout. It fetches and parses the promotion description, saves its image into the app cache
 * directory, and requests a print URL. The constructor gathers what the request URL needs: the
 * package name, a device identifier when the application provides one, and the frame size as
 * WIDTHxHEIGHT. Parse failures are reported to analytics and turned into an empty bean. Network
 * failures and non-200 image answers are thrown for the caller to retry.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.ads.AdsAnalyticsFacade;
import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfigurationV2;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;
import pt.sapo.mobile.android.sapokit.notification.ILastUsageTimestamp;

public class ServerCommunicationsAutoPromotion {

	private static final int TIMEOUT_HTTP_CONNECTION_IN_MILLISECONDS = 4000;

	private static final String TAG = ServerCommunicationsAutoPromotion.class.getSimpleName();
	private HttpClient httpClient;
	private String secureId;
	private String frameSize;
	private File cacheDir;
	private Context context;
	private String appId;
	private SapoAnalytics sapoAnalytics;
	private Tracker tracker;

	public ServerCommunicationsAutoPromotion(ContextWrapper context, int[] frameSize) {
		this.context = context;
		httpClient = MyHttpClient.getInstance(HttpClientConfigurationV2.getInstance(context, TIMEOUT_HTTP_CONNECTION_IN_MILLISECONDS))
				.getHttpClient(true);
		cacheDir = context.getCacheDir();
		appId = context.getApplicationContext().getPackageName();
		// If the application does not implement ILastUsageTimestamp, the id stays null, and
		// downloadPromotion then returns empty beans without contacting the server.
		secureId = null;
		Application application = (Application) context.getApplicationContext();
		if (application != null && application instanceof ILastUsageTimestamp) {
			ILastUsageTimestamp lastUsageApplication = (ILastUsageTimestamp) application;
			secureId = lastUsageApplication.getDeviceIdentifier();
		}
		// frameSize must have at least two entries; {150, 150} becomes "150x150".
		this.frameSize = frameSize[0] + "x" + frameSize[1];
		sapoAnalytics = SapoAnalytics.getInstance(context);
		tracker = sapoAnalytics.getTracker(context.getString(R.string.sapokit_analytics_domain));
	}

	/**
	 * Downloads and parses the AutoPromotion. Returns an empty bean when no secure id is available,
	 * the response could not be parsed or the server did not answer with 200.
	 * 
	 * @throws IOException
	 * */
	public AutoPromotionBean downloadPromotion(String baseUrl) throws IOException {
		if (secureId == null) {
			Log.w(TAG, "downloadPromotion() - Still waiting for Advertising ID.");
			return new AutoPromotionBean();
		}
		
		String url = baseUrl;
		// Only a base URL with positional placeholders is filled in: %1$s gets the zone id, and
		// %2$s to %5$s get the app id, device id, frame size and analytics app name. A URL without
		// %1$s is requested as given.
		if(url.contains("%1$s")) {
			String zoneId = context.getString(R.string.service_auto_promotion_zone_id);
			String testZoneId = context.getString(R.string.service_auto_promotion_test_zone_id);
			// In the test zone, an override app id replaces the package name unless it is the
			// literal string "null". The field keeps the override for later calls too.
			if (zoneId.equals(testZoneId)){
				String overrideAppId = context.getString(R.string.service_auto_promotion_override_app_id);
				if (!overrideAppId.equals("null")){
					appId = overrideAppId;
				}
			}
			String autoPromosAppName = context.getString(R.string.sapokit_analytics_app_name);
			url = String.format(baseUrl, context.getString(R.string.service_auto_promotion_zone_id), appId, secureId, frameSize, autoPromosAppName);
		}
		Log.v(TAG, "downloadPromotion() - Request AutoPromotion with URL=" + url);
		HttpGet httpGet = new HttpGet(url);
		
		// An IOException from execute propagates, which makes the handler retry.
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			String encoding;
			try {
				// A non-200 answer skips parsing and ends in the empty bean below, after the
				// content is consumed.
				if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					encoding = EntityUtils.getContentCharSet(entity);
					if (encoding == null){
						// UTF-8 is used when the response declares no charset.
						encoding = "UTF-8";
					}
					String result = EntityUtils.toString(entity, encoding);
					return JsonParserAutoPromotion.parseAutoPromotion(result);
				}
			} catch (ParseException e) {
				Log.v(TAG, "downloadPromotion() - ParseException when parsing AutoPromotion response.", e);
				// Parse errors are reported and dispatched right away and return an empty IGNORE
				// bean, so they are not retried.
				AdsAnalyticsFacade.sendAutoPromotionError(tracker, AnalyticsMetrics.ErrorType.ParsingError, null);
				if(sapoAnalytics != null) sapoAnalytics.dispatch();
				return new AutoPromotionBean();
			} catch (JSONException e) {
				Log.v(TAG, "downloadPromotion() - JSONException when parsing AutoPromotion response.", e);
				AdsAnalyticsFacade.sendAutoPromotionError(tracker, AnalyticsMetrics.ErrorType.ParsingError, null);
				if(sapoAnalytics != null) sapoAnalytics.dispatch();
				return new AutoPromotionBean();
			} finally {
				// Consuming the content releases the connection back to the client for reuse.
				entity.consumeContent();
			}
		}		
		return new AutoPromotionBean(); // Dummy object
	}

	/**
	 * @return The path to the stored file */
	public String downloadAutoPromotionImage(String imageUrl) throws IOException {
		OutputStream fos = null;
		HttpEntity entity = null;
		InputStream is = null;

		byte[] buffer = new byte[8192];
		int read;

		try {
			Log.v(TAG, "downloadAutoPromotionImage() - Fetching url=" + imageUrl);
			HttpGet request = new HttpGet(imageUrl);

			HttpResponse response = httpClient.execute(request);

			// Any leftover temp file from an earlier download is removed before writing starts.
			File tmpFile = new File(cacheDir, "tmpAutoPromotionBitmap");
			if (tmpFile.exists()) tmpFile.delete();
			tmpFile.createNewFile();
			fos = new FileOutputStream(tmpFile);

			entity = response.getEntity();
			// An error answer is no image: it fails like a network error, and is retried.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("AutoPromotion image answered " + response.getStatusLine());
			}

			is = entity.getContent();
			// Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
			for (read = is.read(buffer); read != -1; read = is.read(buffer)) {
				fos.write(buffer, 0, read);
			}

			// Every download targets this same file name.
			File finalFile = new File(cacheDir, "autoPromotionBitmap");
			boolean renamed = tmpFile.renameTo(finalFile); // Renaming temp file to definitive file name, to avoid half files on create bitmap
															// methods

			if (!renamed) {
				Log.e(TAG, "downloadAutoPromotionImage() - File NOT renamed! No file to store.");
				tmpFile.delete();
				// Thrown as an IOException so the handler retries the whole download.
				throw new IOException("Could not rename AutoPromotion tmp file.");
			}

			Log.d(TAG, "downloadAutoPromotionImage() - File successfully stored from URL=" + imageUrl);

			return finalFile.getAbsolutePath();

		} finally {
			// Cleanup errors are swallowed so they cannot hide an exception already thrown from
			// the try block.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException ioe) {
					// fail silently
				}
			}
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException ioe) {
					// fail silently
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					// fail silently
				}
			}
		}
	}

	/**
	 * Reports the AutoPromotion print by requesting the given URL.
	 * 
	 * @return Whether the server answered with 200.
	 * */
	public boolean printPromotion(String url) {
		Log.v(TAG, "printPromotion() - url=" + url);
		HttpGet httpGet = new HttpGet(url);
		try {
			// Network errors are only logged and give false. Only a 200 answer with a body gives
			// true.
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return true;
					}
				} finally {
					entity.consumeContent();
				}
			}
		} catch (ClientProtocolException e) {
			Log.v(TAG, "printPromotion() - ClientProtocolException.", e);
		} catch (IOException e) {
			Log.v(TAG, "printPromotion() - IOException.", e);
		}
		return false;
	}
}
