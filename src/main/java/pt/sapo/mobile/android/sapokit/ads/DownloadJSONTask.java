/*
 * Downloads a URL in the background and returns its body parsed as a JSONObject, or as a JSONArray
 * when it is not an object, or null on any failure. The HTTP client comes from MyHttpClient using
 * the configuration given at construction, and traffic-stats tagging is applied around the request
 * when enabled. setCallBackAction must be called before execute, because onPostExecute passes the
 * result and the stopService flag to that callback unconditionally on the main thread.
 */
package pt.sapo.mobile.android.sapokit.ads;

import android.os.AsyncTask;
import android.support.v4.net.TrafficStatsCompat;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.VersionCodes;
import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

public class DownloadJSONTask extends AsyncTask<String, Integer, Object>
		implements IAfterTask<DownloadJSONTask, Object> {

	private static final String TAG = "DownloadJSONTask";
	/**
	 * With a value of 1, the loop in doInBackground makes a single attempt; a larger value would
	 * retry after any exception.
	 */
	private static final int FAILED_DOWNLOAD_RETRIES = 1;

	private ICallbackAction<DownloadJSONTask, Object> callbackAction;
	/**
	 * Not read by this task; it is passed back unchanged so the callback can decide whether to
	 * stop the service.
	 */
	private boolean stopService;
	private IHttpClientConfiguration httpClientConfiguration;
	private boolean enableTrafficStatsIfPossible;

	protected DownloadJSONTask(
			final IHttpClientConfiguration httpClientConfiguration,
			final boolean stopService, final boolean enableTrafficStatsIfPossible) {
		this.httpClientConfiguration = httpClientConfiguration;
		this.stopService = stopService;
		this.enableTrafficStatsIfPossible = enableTrafficStatsIfPossible;
	}

	@Override
	protected Object doInBackground(final String... params) {
		// Retrieve from given argument
		String uri = params[0] == null ? "" : params[0];
		Log.v(TAG, "doInBackground() - URI=" + uri);
		// Retrieve JSON from URL
		Object json = null;
		for (int i = 0; i < FAILED_DOWNLOAD_RETRIES; i++) {
			try {
				// Download JSON from the given URL
				final HttpClient httpClient = MyHttpClient.getInstance(
						httpClientConfiguration).getHttpClient();
				final String jsonString = downloadJSONUri(httpClient,
						enableTrafficStatsIfPossible, uri);
				// ----------------------------------------------------------------------------
				// Clean JSON string (remove trailing commas before closing braces)
				// ----------------------------------------------------------------------------
				final Pattern pttrn = Pattern.compile(",\\s*\\}");
				final String cleanJsonString = jsonString.replaceAll(
						pttrn.toString(), "}");
				Log.v(TAG, "doInBackground() - JSON=" + cleanJsonString);
				// ----------------------------------------------------------------------------
				// Create JSONObject, or JSONArray if it isn't an object
				try {
					// When both parses fail, the JSONException from the array parse reaches the
					// outer catch and json stays null.
					json = new JSONObject(cleanJsonString);
				} catch (final JSONException e) {
					json = new JSONArray(cleanJsonString);
				}
				break;
			} catch (final Exception e) {
				Log.e(TAG, "doInBackground() - JSON download error.", e);
				continue;
			}
		}
		return json;
	}

	@Override
	protected void onPostExecute(final Object result) {
		if (result != null) {
			Log.v(TAG, "onPostExecute() - Result=" + result.toString());
		} else {
			Log.v(TAG, "onPostExecute() - Result=NULL");
		}
		// Callback
		callbackAction.callback(this, result, stopService);
	}

	private String downloadJSONUri(HttpClient httpClient, boolean enableTrafficStatsIfPossible, String uri)
			throws ClientProtocolException, IllegalStateException, IOException {
		HttpEntity httpEntity = null;
		try {

			// The tag is cleared in finally under the same condition, so the pooled thread does
			// not keep it.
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
			// The finally block consumes the entity, releasing the connection even after an early
			// return or a read error.
			httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				return null;
			}
			// The charset comes from the Content-Type header; without one, EntityUtils.toString
			// uses its own default charset.
			final String contentEncoding = EntityUtils
					.getContentCharSet(httpEntity);
			final long contentLength = httpEntity.getContentLength();
			final String jsonString = contentEncoding != null ? EntityUtils
					.toString(httpEntity, contentEncoding) : EntityUtils
					.toString(httpEntity);
			Log.v(TAG,
					"downloadJSONUri() - " + "URI=" + uri
							+ "; contentEncoding=" + contentEncoding
							+ "; contentLength=" + contentLength
							+ "; jsonLength=" + jsonString.length());
			return jsonString;
		} finally {
			if (enableTrafficStatsIfPossible && VersionCodes.SUPPORTS_FROYO) {
				TrafficStatsCompat.clearThreadStatsTag();
			}
			if (httpEntity != null) {
				httpEntity.consumeContent();
			}
		}

	}

	@Override
	public void setCallBackAction(
			final ICallbackAction<DownloadJSONTask, Object> callbackAction) {
		// The field is read only in onPostExecute, so the callback can be replaced until the task
		// finishes.
		this.callbackAction = callbackAction;
	}

}
