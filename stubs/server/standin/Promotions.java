// Stand-in: plain auto-promotion server, answering a promotion in the shape the kit's parser reads, from the request's own parameters.
package standin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * GET /mobile.php?format&zoneid&appid&imp&language&OAID&size=WxH&cpid (the kit's promotions URL)
 * answers {"ad":{"title","action","imageURL","targetURL","viewURL","bannerid","TTL":"0"}}: the banner
 * id is made of zone and campaign (cpid), the image is /image?W&H (served by Images, a plain PNG of
 * the asked size), the target /click and the print URL /view carry the banner id. Without zoneid,
 * appid or OAID the answer has no promotion. GET /view answers 200 and is kept for tests to read.
 */
public final class Promotions implements StandIns.Handler {

	/** Host of the kit's promotions URL. */
	public static final String HOST = "promotions.example";

	public static final String IMAGE_PATH = "/image";

	public static final String TITLE = "Experimente também";

	public static final String ACTION = "Ver";

	private static final List<String> PRINTS = new ArrayList<String>();

	@Override
	public MockResponse handle(StandIns.Req req) throws Exception {
		if ("/mobile.php".equals(req.path)) {
			return promotion(req);
		}
		if ("/view".equals(req.path)) {
			synchronized (PRINTS) {
				PRINTS.add(req.path + "?" + req.query);
			}
			return new MockResponse().setResponseCode(200);
		}
		return new MockResponse().setResponseCode(404);
	}

	private static MockResponse promotion(StandIns.Req req) throws Exception {
		String zone = req.param("zoneid");
		String app = req.param("appid");
		String oaid = req.param("OAID");
		if (isEmpty(zone) || isEmpty(app) || isEmpty(oaid)) {
			return json("{}");
		}
		int width = 300;
		int height = 250;
		String size = req.param("size");
		if (size != null && size.matches("\\d+x\\d+")) {
			width = Integer.parseInt(size.substring(0, size.indexOf('x')));
			height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
		}
		String bannerId = bannerId(zone, req.param("cpid"));
		String base = "http://" + HOST;
		String b = URLEncoder.encode(bannerId, "UTF-8");
		return json("{\"ad\":{"
				+ "\"title\":\"" + TITLE + "\","
				+ "\"action\":\"" + ACTION + "\","
				+ "\"imageURL\":\"" + base + IMAGE_PATH + "?W=" + width + "&H=" + height + "&bannerid=" + b + "\","
				+ "\"targetURL\":\"" + base + "/click?bannerid=" + b + "&appid=" + URLEncoder.encode(app, "UTF-8") + "\","
				+ "\"viewURL\":\"" + base + "/view?bannerid=" + b + "\","
				+ "\"bannerid\":\"" + bannerId + "\","
				+ "\"TTL\":\"0\"}}");
	}

	/** The banner id answered for a zone and campaign. */
	public static String bannerId(String zone, String campaign) {
		return zone + "-" + (isEmpty(campaign) ? "0" : campaign);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static MockResponse json(String body) {
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
	}

	/** The print (view) requests received so far, oldest first. */
	public static List<String> prints() {
		synchronized (PRINTS) {
			return new ArrayList<String>(PRINTS);
		}
	}

	/** Forgets the prints received. */
	public static void clear() {
		synchronized (PRINTS) {
			PRINTS.clear();
		}
	}
}
