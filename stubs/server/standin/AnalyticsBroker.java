// Stand-in: the kit's analytics broker, accepting posted event batches and keeping them for tests to read.
package standin;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * POST https://analytics-broker.example/Broker/?client_id&domain (the kit's analytics services
 * URL, reached through the HTTPS tunnel of StandIns) with one batch of events as the body: kept in
 * arrival order and answered 200 with a short body. Without a client id or a domain it answers
 * 400, with an empty body 400, another method 405.
 */
public final class AnalyticsBroker implements StandIns.Handler {

	/** Host of the kit's analytics services URL. */
	public static final String HOST = "analytics-broker.example";

	public static final String PATH = "/Broker/";

	private static final List<String> RECEIVED = new ArrayList<String>();

	@Override
	public MockResponse handle(StandIns.Req req) throws Exception {
		if (!"POST".equals(req.method)) {
			return new MockResponse().setResponseCode(405);
		}
		if (isEmpty(req.param("client_id")) || isEmpty(req.param("domain"))) {
			return new MockResponse().setResponseCode(400).setBody("client_id and domain are required");
		}
		String body = req.body();
		if (body.trim().length() == 0) {
			return new MockResponse().setResponseCode(400).setBody("empty batch");
		}
		synchronized (RECEIVED) {
			RECEIVED.add(body);
		}
		return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/plain").setBody("OK");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The batches received so far, oldest first. */
	public static List<String> received() {
		synchronized (RECEIVED) {
			return new ArrayList<String>(RECEIVED);
		}
	}

	/** Forgets what was received. */
	public static void clear() {
		synchronized (RECEIVED) {
			RECEIVED.clear();
		}
	}
}
