// Stand-in: one local server for every outside server the app names, reached through the JVM's proxy settings.
package standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts a MockWebServer on 127.0.0.1 and makes it the JVM's HTTP and HTTPS proxy, so a request
 * to any host arrives here and is handed to the handler routed for its host and path. Unknown
 * routes answer 404.
 */
public final class StandIns {

	/** Answers the requests routed to it. */
	public interface Handler {
		MockResponse handle(Req req) throws Exception;
	}

	/** One incoming request, split into host, path and decoded query parameters. */
	public static final class Req {
		public final RecordedRequest recorded;
		public final String method;
		public final String host;
		public final String path;
		/** The raw query, without "?"; empty when there is none. */
		public final String query;
		public final Map<String, String> params;

		Req(RecordedRequest recorded) {
			this.recorded = recorded;
			this.method = recorded.getMethod();

			// The request line's target: getPath() gives "/" for an absolute target, so read the line.
			String[] line = recorded.getRequestLine().split(" ");
			String target = line.length > 1 ? line[1] : "";
			String hostPort;
			String pathAndQuery;
			if (target.startsWith("http")) {
				// A proxied request names the whole URL: http://host[:port]/path?query
				String rest = target.substring(target.indexOf("://") + 3);
				int slash = rest.indexOf('/');
				int question = rest.indexOf('?');
				int end = slash >= 0 ? slash : (question >= 0 ? question : rest.length());
				hostPort = rest.substring(0, end);
				pathAndQuery = rest.substring(end);
			} else {
				hostPort = recorded.getHeader("Host") != null ? recorded.getHeader("Host") : "";
				pathAndQuery = target;
			}
			int colon = hostPort.lastIndexOf(':');
			this.host = (colon >= 0 && hostPort.indexOf(']') < colon ? hostPort.substring(0, colon) : hostPort)
					.toLowerCase();

			int question = pathAndQuery.indexOf('?');
			String p = question >= 0 ? pathAndQuery.substring(0, question) : pathAndQuery;
			this.path = p.length() > 0 ? p : "/";
			this.query = question >= 0 ? pathAndQuery.substring(question + 1) : "";

			Map<String, String> map = new LinkedHashMap<String, String>();
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				map.put(decode(eq >= 0 ? pair.substring(0, eq) : pair), eq >= 0 ? decode(pair.substring(eq + 1)) : "");
			}
			this.params = Collections.unmodifiableMap(map);
		}

		public String param(String name) {
			return params.get(name);
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static final class Route {
		final String host;
		final String pathPrefix;
		final Handler handler;

		Route(String host, String pathPrefix, Handler handler) {
			this.host = host;
			this.pathPrefix = pathPrefix;
			this.handler = handler;
		}
	}

	private static final List<Route> ROUTES = new ArrayList<Route>();

	static {
		Images images = new Images();
		route(CinemaApi.HOST, "/", new CinemaApi());
		route(CinemaApi.IMAGES_HOST, "/", images);
		route(Images.THUMBS_HOST, "/", images);
		route(Images.MAPS_HOST, "/", images);
		route(AboutPage.HOST, AboutPage.PATH, new AboutPage());
		route(ErrorTracking.HOST, ErrorTracking.PATH, new ErrorTracking());
	}

	private static MockWebServer server;

	private StandIns() {
	}

	private static void route(String host, String pathPrefix, Handler handler) {
		ROUTES.add(new Route(host, pathPrefix, handler));
	}

	/** Starts the server once and points the JVM's proxy settings at it. */
	public static synchronized MockWebServer start() throws IOException {
		if (server != null) {
			return server;
		}
		MockWebServer s = new MockWebServer();
		s.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest recorded) {
				Req req = new Req(recorded);
				for (Route route : ROUTES) {
					if (route.host.equals(req.host) && req.path.startsWith(route.pathPrefix)) {
						try {
							return route.handler.handle(req);
						} catch (Exception e) {
							return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
						}
					}
				}
				return new MockResponse().setResponseCode(404);
			}
		});
		s.start(InetAddress.getByName("127.0.0.1"), 0);
		server = s;

		String port = String.valueOf(s.getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	/** The running server (null before start), e.g. for takeRequest(). */
	public static synchronized MockWebServer server() {
		return server;
	}

	/** Stops the server and clears the proxy settings. */
	public static synchronized void stop() throws IOException {
		if (server == null) {
			return;
		}
		server.shutdown();
		server = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}
}
