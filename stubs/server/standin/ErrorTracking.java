// Stand-in: the kit's error-tracking service, accepting posted crash reports and keeping them for tests to read.
package standin;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * POST /errors?token (the app's sapokit_backoffice_error_tracking_service_url) with one report as
 * the body: kept in arrival order and answered 200. Without a token it answers 403, another method
 * 405.
 */
public final class ErrorTracking implements StandIns.Handler {

	/** Host of the app's sapokit_backoffice_error_tracking_service_url. */
	public static final String HOST = "services.sapo-kit.example";

	public static final String PATH = "/errors";

	private static final List<String> RECEIVED = new ArrayList<String>();

	@Override
	public MockResponse handle(StandIns.Req req) throws Exception {
		if (!"POST".equals(req.method)) {
			return new MockResponse().setResponseCode(405);
		}
		String token = req.param("token");
		if (token == null || token.length() == 0) {
			return new MockResponse().setResponseCode(403);
		}
		synchronized (RECEIVED) {
			RECEIVED.add(req.body());
		}
		return new MockResponse().setResponseCode(200);
	}

	/** The bodies received so far, oldest first. */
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
