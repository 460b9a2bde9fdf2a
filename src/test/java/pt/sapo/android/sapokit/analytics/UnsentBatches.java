package pt.sapo.android.sapokit.analytics;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import pt.sapo.android.sapokit.analytics.offline.AnalyticsBundleFile;
import pt.sapo.android.sapokit.analytics.offline.AnalyticsFileStorage;

/**
 * Tests whose analytics sends fail: for the whole test class the JVM's proxy points at a local port
 * where nothing listens, so every send fails at once and the kit keeps the batch to send later;
 * take reads those batches back.
 */
public abstract class UnsentBatches {

	private static final String[] PROXY_KEYS = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };

	@BeforeClass
	public static void brokerUnreachable() throws IOException {
		// Port 0 takes a free port, and closing it at once leaves a port where nothing listens, so
		// connections are refused rather than left to time out.
		ServerSocket socket = new ServerSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		socket.close();
		// Both schemes are set, so the send fails whichever one the broker URL uses.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
	}

	@AfterClass
	public static void clearProxy() {
		// Cleared, not restored, so later classes in the same JVM connect directly.
		for (String key : PROXY_KEYS) {
			System.clearProperty(key);
		}
	}

	/** The bodies of the batches kept since the last call, joined; reading them removes them. */
	static String take(Context context) {
		StringBuilder bodies = new StringBuilder();
		ArrayList<AnalyticsBundleFile> kept = AnalyticsFileStorage.retrieveRequests(context, false);
		// A null answer means nothing was kept and gives an empty string.
		if (kept != null) {
			for (AnalyticsBundleFile batch : kept) {
				bodies.append(batch.getRequestBody());
			}
		}
		return bodies.toString();
	}

	/** The batches the tracker kept, asking it to send until one holds the text (ten seconds at most). */
	static String sent(Application app, Tracker tracker, String text) throws InterruptedException {
		String sent = "";
		// Each dispatch picks up actions stored after the previous one. Results are added up
		// because take removes what it returns.
		for (long end = System.currentTimeMillis() + 10000; !sent.contains(text) && System.currentTimeMillis() < end;) {
			tracker.dispatch();
			Thread.sleep(100);
			sent += take(app);
		}
		return sent;
	}
}
