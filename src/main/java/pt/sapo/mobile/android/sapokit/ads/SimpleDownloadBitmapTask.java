/*
 * Downloads one image in the background and puts it into an ImageView. onPreExecute runs on the
 * main thread and may rewrite the URL to ask the thumbs service for a sized image. doInBackground
 * fetches the image through the shared HttpClient, optionally tagging the traffic, then decodes
 * the bytes and, when a fileUri is set, copies them there. It returns null for any failure or
 * cancellation, and onPostExecute turns that null into the fallback resource.
 */
package pt.sapo.mobile.android.sapokit.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.net.TrafficStatsCompat;
import android.widget.ImageView;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.VersionCodes;
import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;
import pt.sapo.mobile.android.sapokit.network.NetworkOperations;
import pt.sapo.mobile.android.sapokit.ui.widget.ImageSizeLimitsConfiguration;

/**
 * Downloads one image and shows it in an ImageView; on failure the view gets the given fallback
 * image resource (when not 0). With useThumbs the image is asked to the thumbs service at the
 * view's size (or the larger screen size while the view has none). With a fileUri the downloaded
 * bytes are also written there.
 */
public class SimpleDownloadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

	private static final String TAG = "SimpleDownloadBitmapTask";

	private Context context;
	private IHttpClientConfiguration httpClientConfiguration;
	private Uri fileUri;
	private String url;
	private ImageView imageView;
	private int onFailImageResource;
	private boolean useThumbs;
	private boolean enableTrafficStatsIfPossible;

	protected SimpleDownloadBitmapTask(Context context, IHttpClientConfiguration httpClientConfiguration, Uri fileUri,
			String url, ImageView imageView, int onFailImageResource, boolean useThumbs, boolean enableTrafficStatsIfPossible) {
		// Only the application context is kept, so the task holds no reference to the Context
		// passed in while it runs.
		this.context = context.getApplicationContext();
		this.httpClientConfiguration = httpClientConfiguration;
		this.fileUri = fileUri;
		this.url = url;
		this.imageView = imageView;
		this.onFailImageResource = onFailImageResource;
		this.useThumbs = useThumbs;
		this.enableTrafficStatsIfPossible = enableTrafficStatsIfPossible;
	}

	@Override
	protected void onPreExecute() {
		// The view's size is read here, on the main thread
		if (useThumbs) {
			// A view that has not been laid out reports 0 here, which sends the request to the
			// larger screen size instead.
			int width = imageView != null ? imageView.getWidth() : 0;
			int height = imageView != null ? imageView.getHeight() : 0;
			if (width > 0 && height > 0) {
				url = NetworkOperations.formatPhotoUrlForThumbs(context, url, width, height);
			} else {
				url = NetworkOperations.formatPhotoUrlForThumbs(context, url,
						ImageSizeLimitsConfiguration.getInstance(context).getLargerSize());
			}
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Log.v(TAG, "doInBackground() - URL=" + url);
		HttpEntity httpEntity = null;
		try {
			// The tag is the hash of the shared AdCache tag string, applied only when asked for
			// and supported; the finally block clears it so the worker thread is not left tagged.
			if (enableTrafficStatsIfPossible && VersionCodes.SUPPORTS_FROYO) {
				TrafficStatsCompat.setThreadStatsTag(AdCache.TRAFFIC_STATS_TAG.hashCode());
			}
			HttpClient httpClient = MyHttpClient.getInstance(httpClientConfiguration).getHttpClient();
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			httpEntity = httpResponse.getEntity();
			// Any status other than 200, or a response without a body, returns null, so the view
			// gets the fallback image.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK || httpEntity == null) {
				Log.w(TAG, "doInBackground() - Download failed for " + url + ": " + httpResponse.getStatusLine());
				return null;
			}
			byte[] data = EntityUtils.toByteArray(httpEntity);
			// Checking for cancellation after the download skips the cost of decoding for a task
			// no longer wanted.
			if (isCancelled()) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				Log.w(TAG, "doInBackground() - Unable to decode the image of " + url);
			} else if (fileUri != null) {
				writeToFileUri(data);
			}
			return bitmap;
		} catch (IOException e) {
			Log.e(TAG, "doInBackground() - Download error for " + url, e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "doInBackground() - Invalid URL " + url, e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "doInBackground() - Out of memory decoding " + url, e);
		} finally {
			if (enableTrafficStatsIfPossible && VersionCodes.SUPPORTS_FROYO) {
				TrafficStatsCompat.clearThreadStatsTag();
			}
			// Releases the connection when the body was not read to its end
			EntityUtils.consumeQuietly(httpEntity);
		}
		return null;
	}

	private void writeToFileUri(byte[] data) {
		OutputStream outputStream = null;
		try {
			// A failed write is only logged; the decoded bitmap is still returned and shown.
			outputStream = context.getContentResolver().openOutputStream(fileUri);
			outputStream.write(data);
		} catch (IOException e) {
			Log.e(TAG, "writeToFileUri() - Unable to write the image to " + fileUri, e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "writeToFileUri() - Unable to close " + fileUri, e);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// With no view, the download and any file write still happen, but nothing is shown.
		if (imageView == null) {
			return;
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (onFailImageResource != 0) {
			imageView.setImageResource(onFailImageResource);
		}
	}
}
