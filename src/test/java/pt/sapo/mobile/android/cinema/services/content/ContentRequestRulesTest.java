package pt.sapo.mobile.android.cinema.services.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_METHOD;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_TYPE;
import standin.StandIns;

/**
 * When a content request goes to the network and when it answers from the database: a fresh TTL,
 * a refresh, no connection; and the page a MORE request asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestRulesTest extends WithStandIns {

	private static MockWebServer server;

	@BeforeClass
	public static void prepareStandIns() {
		// WithStandIns has already started the servers, because a superclass's @BeforeClass runs
		// first.
		server = StandIns.server();
	}

	@Test
	public void networkOrDatabaseAndPaging() throws Exception {
		ContentRecorder listener = new ContentRecorder();
		// An hour's TTL keeps the first fetch's rows fresh for the rest of the test.
		listener.ttl = TimeUnit.HOURS.toMillis(1);
		CinemaApp.setActiveLocationChoices("11,");

		listener.perform(GetMoviesRequest.class, REQUEST_METHOD.NEW);
		assertEquals(REQUEST_TYPE.NETWORK, listener.type);
		// Later counts are relative to this one, so whatever the first fetch needed is left out.
		int fetched = server.getRequestCount();

		// A fresh TTL answers from the database without a request.
		assertEquals(5, listener.perform(GetMoviesRequest.class, REQUEST_METHOD.NEW).size());
		assertEquals(REQUEST_TYPE.DB, listener.type);
		assertEquals(fetched, server.getRequestCount());

		// A refresh goes to the network all the same.
		listener.perform(GetMoviesRequest.class, REQUEST_METHOD.REFRESH);
		assertEquals(REQUEST_TYPE.NETWORK, listener.type);
		assertEquals(fetched + 1, server.getRequestCount());

		// MORE asks for the page after the rows already shown.
		listener.limit = 2;
		listener.moreOffset = 2;
		listener.ttl = null;
		// A limit of 2 with offset 2 is page 2 counting from 1. Its rows are the third and fourth
		// of the five this choice gives.
		assertEquals(asList(101L, 141L), MovieRequestsTest.ids(listener.<Movie> perform(GetMoviesRequest.class, REQUEST_METHOD.MORE)));
		String line = lastRequestLine();
		assertTrue(line, line.contains("pageNumber=2&pageSize=2"));

		// With no connection the stored rows are delivered.
		ConnectivityManager connectivity = (ConnectivityManager) CinemaApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Back to 0, and all five stored rows come back.
		listener.limit = 0;
		assertEquals(5, listener.perform(GetMoviesRequest.class, REQUEST_METHOD.REFRESH).size());
		assertEquals(REQUEST_TYPE.DB, listener.type);
		// Still fetched + 2: only the earlier REFRESH and MORE reached the server, not this one.
		assertEquals(fetched + 2, server.getRequestCount());
	}

	private static String lastRequestLine() throws InterruptedException {
		String line = null;
		RecordedRequest request;
		// Drains every recorded request, waiting 100 ms for each, and keeps the last line. The
		// result is null when none was recorded.
		while ((request = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
			line = request.getRequestLine();
		}
		return line;
	}
}
