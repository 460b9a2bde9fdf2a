package pt.sapo.mobile.android.sapokit.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.Screens;
import pt.sapo.mobile.android.sapokit.network.holders.NetworkObject;
import pt.sapo.mobile.android.sapokit.network.holders.NetworkObject.FailReason;
import pt.sapo.mobile.android.sapokit.network.holders.RequestObject;
import standin.AnalyticsBroker;
import standin.CinemaApi;

/**
 * A RequestObject of one's own goes through NetworkOperations' public calls: a 2xx answer
 * reaches the request's operations and the listener as a success with its body, a 500 as a network
 * failure (with its status only for a request that delegates the status check). Also the thumbs
 * URLs of formatPhotoUrlForThumbs*.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkOperationsTest extends WithStandIns {

	/** A request to url (with params: url?client_id=..&params), keeping the answer it is handed. */
	static class Probe extends RequestObject {
		final NetworkOperations.HttpMethod method;
		final String url;
		final String params;
		final String body;
		/**
		 * Stays null until executeOperations runs, so the tests read null as "operations skipped".
		 */
		String response;

		Probe(NetworkOperations.HttpMethod method, String url, String params, String body) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.body = body;
		}

		@Override public String getBaseUrl() { return url; }
		/**
		 * Only a probe with params asks for a client id, so the box-office probes, which pass
		 * null, go out without one.
		 */
		@Override public boolean requiresClientId() { return params != null; }
		@Override public boolean requiresOAuth() { return false; }
		@Override public boolean ignoreSslCertificate() { return false; }
		@Override public NetworkOperations.HttpMethod getHttpMethod() { return method; }
		@Override public String toUrlParamaters() { return params; }
		@Override public String getXmlPost() { return body; }
		@Override public Object[] getOptionalParameters() { return null; }
		@Override public Integer getTtlString() { return null; }
		@Override public boolean requiresExplicitJsonResponse() { return false; }
		@Override public String overrideClientIdToken() { return null; }
		/**
		 * False, so on a failed request Probe's operations are not run and response stays null, as
		 * the 500 test expects.
		 */
		@Override public boolean executeOperationsEvenInFailure() { return false; }
		@Override public boolean overrideConnectionStatusCheck() { return false; }

		/**
		 * Builds the NetworkObject the listener and the unthreaded caller receive: this request,
		 * the cursor it was handed, and result copied from the flag.
		 */
		@Override
		public NetworkObject executeOperations(Context context, Handler handler, OnNetworkResultsListener listener,
				boolean wasUnthreaded, String responseString, Cursor cursor, boolean result) {
			response = responseString;
			NetworkObject networkObject = new NetworkObject(this, cursor);
			networkObject.setResult(result);
			return networkObject;
		}
	}

	/** A box-office request whose operations also run on failure, keeping the HTTP status they are handed. */
	static class FailureProbe extends Probe {
		/**
		 * Returned by delegateStatusCheck. With true, the test expects the 500 status and the body
		 * "failure" to reach executeOperations. With false, it expects neither.
		 */
		final boolean delegate;
		/**
		 * Stays 0 unless the status-taking overload below is called.
		 */
		int status;

		FailureProbe(boolean delegate) {
			super(NetworkOperations.HttpMethod.GET, "http://" + CinemaApi.HOST + CinemaApi.TOP_BOX, null, null);
			this.delegate = delegate;
		}

		/**
		 * Asks for operations even on failure, yet the non-delegating test still expects no call
		 * to reach this probe on a 500.
		 */
		@Override public boolean executeOperationsEvenInFailure() { return true; }
		@Override public boolean delegateStatusCheck() { return delegate; }

		@Override
		public NetworkObject executeOperations(Context context, Handler handler, OnNetworkResultsListener listener,
				boolean wasUnthreaded, String responseString, Cursor cursor, boolean result, int statusCode) {
			status = statusCode;
			// Goes to the base class's status-taking overload. The test then expects response to
			// read "failure", so that overload ends in Probe's recording one.
			return super.executeOperations(context, handler, listener, wasUnthreaded, responseString, cursor, result, statusCode);
		}
	}

	@AfterClass
	public static void resetStandIns() {
		CinemaApi.failNext.set(0);
	}

	/**
	 * Starts the threaded call with the listener as a method reference that stores the delivered
	 * NetworkObject, then blocks until one arrives.
	 */
	private static NetworkObject inBackground(Probe probe) throws Exception {
		AtomicReference<NetworkObject> delivered = new AtomicReference<NetworkObject>();
		NetworkOperations.invokeWebServiceFromRequestObject(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(),
				null, probe, delivered::set);
		// Polls, because delivery happens later through the Handler; the AtomicReference keeps the
		// stored value visible across threads.
		Screens.await("the network result", () -> delivered.get() != null);
		return delivered.get();
	}

	@Test
	public void getDeliversTheAnswerToTheListenerAndA500AsANetworkFailure() throws Exception {
		Probe get = new Probe(NetworkOperations.HttpMethod.GET, "http://" + CinemaApi.HOST + CinemaApi.TOP_BOX, null, null);
		NetworkObject ok = inBackground(get);
		assertTrue(ok.result);
		assertSame(get, ok.requestObject);
		// The message argument prints the body when it does not open as a box-office JSON object.
		assertTrue(get.response, get.response.startsWith("{\"BoxOffice\":{\"work\":["));

		// The next answer becomes a 500, which reaches the listener as FailReason.NetworkError
		// without running Probe's operations.
		CinemaApi.failNext.set(1);
		Probe failing = new Probe(NetworkOperations.HttpMethod.GET, "http://" + CinemaApi.HOST + CinemaApi.TOP_BOX, null, null);
		NetworkObject failed = inBackground(failing);
		assertFalse(failed.result);
		assertEquals(FailReason.NetworkError, failed.failReason);
		assertNull(failing.response);
	}

	@Test
	public void aDelegatedFailureHandsOnItsStatusAndALaterFailureNone() {
		Context context = RuntimeEnvironment.getApplication();
		CinemaApi.failNext.set(1);
		FailureProbe delegated = new FailureProbe(true);
		// Unthreaded, with no Handler or listener: the probe's fields are checked instead of the
		// returned object.
		NetworkOperations.invokeWebServiceFromRequestObjectUnthreaded(null, context, null, delegated, null);
		assertEquals(500, delegated.status);
		assertEquals("failure", delegated.response);

		CinemaApi.failNext.set(1);
		FailureProbe plain = new FailureProbe(false);
		NetworkObject failed = NetworkOperations.invokeWebServiceFromRequestObjectUnthreaded(null, context, null, plain, null);
		// Zero shows that the status-taking overload never ran: without delegation the 500 is not
		// handed on.
		assertEquals(0, plain.status);
		assertFalse(failed.result);
		assertNull(plain.response);
	}

	@Test
	public void postSendsItsBodyWithTheClientIdAndReturnsTheAnswer() {
		AnalyticsBroker.clear();
		Probe post = new Probe(NetworkOperations.HttpMethod.POST, "https://" + AnalyticsBroker.HOST + AnalyticsBroker.PATH,
				"domain=kit", "<events/>");
		NetworkObject ok = NetworkOperations.invokeWebServiceFromRequestObjectUnthreaded(null, RuntimeEnvironment.getApplication(), null, post, null);
		assertTrue(ok.result);
		assertEquals("OK", post.response);
		assertEquals(Collections.singletonList("<events/>"), AnalyticsBroker.received());
	}

	@Test
	public void thumbsUrlsWrapOnlyPhotosNotAlreadyThere() {
		Context context = RuntimeEnvironment.getApplication();
		String photo = "http://img.example/a b.jpg?v=1";
		String encoded = "http%3A%2F%2Fimg.example%2Fa+b.jpg%3Fv%3D1";
		// The whole photo URL is form-encoded into pic. The space becomes +, and the characters :,
		// /, ? and = become percent escapes. W is placed before H.
		assertEquals("http://thumbs.media.example/?W=120&pic=" + encoded, NetworkOperations.formatPhotoUrlForThumbs(context, photo, 120));
		assertEquals("http://thumbs.media.example/?W=120&H=180&pic=" + encoded, NetworkOperations.formatPhotoUrlForThumbs(context, photo, 120, 180));
		assertEquals("http://thumbs.media.example/?H=180&pic=" + encoded, NetworkOperations.formatPhotoUrlForThumbsWithHeight(context, photo, 180));

		// A URL already on the thumbs host comes back unchanged, whatever size is asked for.
		String thumb = "http://thumbs.media.example/?W=50&pic=x";
		assertEquals(thumb, NetworkOperations.formatPhotoUrlForThumbs(context, thumb, 120));
		assertEquals(thumb, NetworkOperations.formatPhotoUrlForThumbs(context, thumb, 120, 180));
		assertEquals(thumb, NetworkOperations.formatPhotoUrlForThumbsWithHeight(context, thumb, 180));
		// An empty input comes back empty, and a null input comes back null.
		assertEquals("", NetworkOperations.formatPhotoUrlForThumbs(context, "", 120));
		assertNull(NetworkOperations.formatPhotoUrlForThumbsWithHeight(context, null, 180));
	}
}
