// Stand-in: plain ad banner server, answering a banner in the shape the kit's ad service reads, from the request's own parameters.
package standin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * GET /banner?zone&OAID&size=WxH&imp&connection (the app's services_ads, completed by the kit)
 * answers {"ad":{"targetURL","imageURL","viewURL","ExtImpression","TTL":"0"}}: the image is
 * /image?W&H (served by Images, a plain PNG of the slot size), the target /click and the two
 * impression URLs /view and /impression carry the zone (and the device id). Without zone or OAID
 * the answer has no ad. GET /view and /impression answer 200 and are kept for tests to read.
 */
public final class Ads implements StandIns.Handler {

	/** Host of the app's services_ads. */
	public static final String HOST = "ads.sapo-kit.example";

	public static final String IMAGE_PATH = "/image";

	private static final List<String> PINGS = new ArrayList<String>();

	@Override
	public MockResponse handle(StandIns.Req req) throws Exception {
		if ("/banner".equals(req.path)) {
			return banner(req);
		}
		if ("/view".equals(req.path) || "/impression".equals(req.path)) {
			synchronized (PINGS) {
				PINGS.add(req.path + "?" + req.query);
			}
			return new MockResponse().setResponseCode(200);
		}
		return new MockResponse().setResponseCode(404);
	}

	private static MockResponse banner(StandIns.Req req) throws Exception {
		String zone = req.param("zone");
		String oaid = req.param("OAID");
		if (zone == null || zone.length() == 0 || oaid == null || oaid.length() == 0) {
			return json("{}");
		}
		int width = 320;
		int height = 50;
		String size = req.param("size");
		if (size != null && size.matches("\\d+x\\d+")) {
			width = Integer.parseInt(size.substring(0, size.indexOf('x')));
			height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
		}
		String base = "http://" + HOST;
		String z = encode(zone);
		String o = encode(oaid);
		return json("{\"ad\":{"
				+ "\"targetURL\":\"" + base + "/click?zone=" + z + "\","
				+ "\"imageURL\":\"" + base + IMAGE_PATH + "?W=" + width + "&H=" + height + "&zone=" + z + "\","
				+ "\"viewURL\":\"" + base + "/view?zone=" + z + "&OAID=" + o + "\","
				+ "\"ExtImpression\":\"" + base + "/impression?zone=" + z + "\","
				+ "\"TTL\":\"0\"}}");
	}

	private static MockResponse json(String body) {
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The impression pings received so far ("/view?..." or "/impression?..."), oldest first. */
	public static List<String> pings() {
		synchronized (PINGS) {
			return new ArrayList<String>(PINGS);
		}
	}

	/** Forgets the pings received. */
	public static void clear() {
		synchronized (PINGS) {
			PINGS.clear();
		}
	}
}
