package pt.sapo.mobile.android.sapokit.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.Screens;
import pt.sapo.mobile.android.sapokit.network.NetworkOperations;
import standin.CinemaApi;
import standin.Images;
import standin.StandIns;

/**
 * An async image view asks the thumbs service for the photo at its size, shows the answer and
 * keeps it in its cache, from which a second view with the same photo is served at once. A prefetch
 * fetches the last URL set, http or https.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewTest extends WithStandIns {

	/** The concrete view an app makes of the abstract one: it supplies the HTTP client. */
	static class PhotoView extends AbstractAsyncImageView {
		PhotoView(Context context, int width, int height) {
			super(context, width, height);
		}

		@Override
		public HttpClient getHttpClient() {
			return NetworkOperations.createHttpClient(getContext(), false, false);
		}
	}

	@Test
	public void downloadsThroughThumbsOnceAndShowsFromTheCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Uri photo = Uri.parse("http://" + CinemaApi.IMAGES_HOST + "/posters/101.jpg");

		PhotoView first = new PhotoView(context, 120, 180);
		first.setImageURI(photo);
		// Loading is asynchronous, so the test polls until a bitmap drawable is shown.
		Screens.await("the downloaded image", () -> first.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
		// The bitmap has the 120 by 180 size given to the view's constructor.
		assertEquals(120, shown.getWidth());
		assertEquals(180, shown.getHeight());
		assertTrue(first.isCachedBitmapAvailable());

		PhotoView second = new PhotoView(context, 120, 180);
		second.setImageURI(photo);
		// No wait here: the second view must already show the cached bitmap when setImageURI
		// returns.
		assertTrue(second.getDrawable() instanceof BitmapDrawable);

		int thumbsRequests = 0;
		// Drains the recorded requests until none arrives within 200 ms, counting only those sent
		// to the thumbs host.
		for (RecordedRequest request; (request = StandIns.server().takeRequest(200, TimeUnit.MILLISECONDS)) != null;) {
			if (request.getRequestLine().contains("://" + Images.THUMBS_HOST + "/")) {
				thumbsRequests++;
				assertTrue(request.getRequestLine(), request.getRequestLine().contains(
						"/?H=180&W=120&Q=85&pic=http%3A%2F%2F" + CinemaApi.IMAGES_HOST + "%2Fposters%2F101.jpg&h="));
			}
		}
		assertEquals(1, thumbsRequests);
	}

	@Test
	public void prefetchesTheLastUrlSetEvenOverHttps() throws Exception {
		PhotoView view = new PhotoView(RuntimeEnvironment.getApplication(), 120, 180);
		view.setUrl(Uri.parse("http://" + CinemaApi.IMAGES_HOST + "/posters/102.jpg"));
		view.setUrl(Uri.parse("https://" + CinemaApi.IMAGES_HOST + "/posters/103.jpg"));
		view.downloadImage();

		RecordedRequest request;
		// Waits up to 20 seconds for each request and skips requests to other hosts until the
		// thumbs one comes.
		do {
			request = StandIns.server().takeRequest(20, TimeUnit.SECONDS);
		} while (!request.getRequestLine().contains("://" + Images.THUMBS_HOST + "/"));
		// Only the https URL set last is requested, and its scheme is kept inside the encoded pic
		// value.
		assertTrue(request.getRequestLine(), request.getRequestLine().contains(
				"/?H=180&W=120&Q=85&pic=https%3A%2F%2F" + CinemaApi.IMAGES_HOST + "%2Fposters%2F103.jpg"));
	}
}
