// Stand-in: plain ad banner server, answering a banner or an interstitial in the shape the kit's ad services read, from the request's own parameters.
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
 * the answer has no ad. GET /interstitial?zone&OAID&size answers the same shape for a full-screen
 * slot (480x800 without a size); without a zone it is the server's dummy answer, the image
 * /1x1.gif. GET /view and /impression answer 200 and are kept for tests to read.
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
		if ("/interstitial".equals(req.path)) {
			return interstitial(req);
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
		String z = encode(zone);
		return ad(image(req, 320, 50, z), z, encode(oaid));
	}

	private static MockResponse interstitial(StandIns.Req req) throws Exception {
		String zone = req.param("zone");
		if (zone == null || zone.length() == 0) {
			return ad("http://" + HOST + "/1x1.gif", "", "");
		}
		String z = encode(zone);
		return ad(image(req, 480, 800, z), z, encode(req.param("OAID") == null ? "" : req.param("OAID")));
	}

	/** The slot's image: the request's size ("WxH"), else the given one. */
	private static String image(StandIns.Req req, int width, int height, String zone) {
		String size = req.param("size");
		if (size != null && size.matches("\\d+x\\d+")) {
			width = Integer.parseInt(size.substring(0, size.indexOf('x')));
			height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
		}
		return "http://" + HOST + IMAGE_PATH + "?W=" + width + "&H=" + height + "&zone=" + zone;
	}

	private static MockResponse ad(String image, String zone, String oaid) {
		String base = "http://" + HOST;
		return json("{\"ad\":{"
				+ "\"targetURL\":\"" + base + "/click?zone=" + zone + "\","
				+ "\"imageURL\":\"" + image + "\","
				+ "\"viewURL\":\"" + base + "/view?zone=" + zone + "&OAID=" + oaid + "\","
				+ "\"ExtImpression\":\"" + base + "/impression?zone=" + zone + "\","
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
