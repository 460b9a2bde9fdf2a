// Stand-in: one local server for every outside server the app names, reached through the JVM's proxy settings.
package standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.MediaType;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Starts a MockWebServer on 127.0.0.1 and makes it the JVM's HTTP proxy, so a request to any host
 * arrives here and is handed to the handler routed for its host and path. Unknown routes answer
 * 404. HTTPS goes to a second MockWebServer, the JVM's HTTPS proxy: it accepts the CONNECT tunnel
 * and speaks TLS inside it with a certificate for the HTTPS hosts, signed by a root made at start
 * that the JVM's default SSL context trusts while the stand-ins run.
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

		/** The body, read in the charset its Content-Type names (UTF-8 when it names none). */
		public String body() {
			String type = recorded.getHeader("Content-Type");
			MediaType mediaType = type == null ? null : MediaType.parse(type);
			return recorded.getBody().readString(
					mediaType == null ? StandardCharsets.UTF_8 : mediaType.charset(StandardCharsets.UTF_8));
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
		route(AnalyticsBroker.HOST, AnalyticsBroker.PATH, new AnalyticsBroker());
		route(Ads.HOST, Ads.IMAGE_PATH, images);
		route(Ads.HOST, "/", new Ads());
		route(Promotions.HOST, Promotions.IMAGE_PATH, images);
		route(Promotions.HOST, "/", new Promotions());
	}

	/** The hosts the app reaches over HTTPS, named in the stand-ins' certificate. */
	private static final String[] HTTPS_HOSTS = { AnalyticsBroker.HOST };

	private static MockWebServer server;
	private static MockWebServer tlsServer;
	private static SSLContext previousDefaultContext;

	private StandIns() {
	}

	private static void route(String host, String pathPrefix, Handler handler) {
		ROUTES.add(new Route(host, pathPrefix, handler));
	}

	/** Starts the servers once and points the JVM's proxy settings at them. */
	public static synchronized MockWebServer start() throws IOException {
		if (server != null) {
			return server;
		}
		MockWebServer s = new MockWebServer();
		s.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest recorded) {
				return answer(recorded);
			}
		});
		s.start(InetAddress.getByName("127.0.0.1"), 0);

		HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).rsa2048().commonName("stand-ins").build();
		HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(root).rsa2048().commonName(HTTPS_HOSTS[0]);
		for (String host : HTTPS_HOSTS) {
			leaf.addSubjectAlternativeName(host);
		}
		HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(leaf.build(), root.certificate()).build();
		HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
		SSLContext serverContext;
		SSLContext clientContext;
		try {
			// Robolectric may later put Conscrypt first among the providers, and the JDK's TLS,
			// when it first starts after that, fails (it asks Conscrypt for curve parameters
			// Conscrypt lacks). So the JDK's TLS is started now (createSSLEngine), or Conscrypt's
			// TLS is used when Conscrypt is already there.
			String provider = Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE";
			serverContext = SSLContext.getInstance("TLS", provider);
			serverContext.init(new KeyManager[] { serverCertificates.keyManager() }, null, null);
			serverContext.createSSLEngine();
			clientContext = SSLContext.getInstance("TLS", provider);
			clientContext.init(null, new TrustManager[] { clientCertificates.trustManager() }, null);
			previousDefaultContext = SSLContext.getDefault();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}

		MockWebServer tls = new MockWebServer();
		tls.useHttps(serverContext.getSocketFactory(), true);
		tls.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest recorded) {
				if ("CONNECT".equals(recorded.getMethod())) {
					return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
				}
				return answer(recorded);
			}

			@Override
			public MockResponse peek() {
				// Every connection opens with a CONNECT that turns into TLS.
				return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
			}
		});
		tls.start(InetAddress.getByName("127.0.0.1"), 0);
		server = s;
		tlsServer = tls;
		SSLContext.setDefault(clientContext);

		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	private static MockResponse answer(RecordedRequest recorded) {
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

	/** The running server (null before start), e.g. for takeRequest(). */
	public static synchronized MockWebServer server() {
		return server;
	}

	/** Stops the servers, clears the proxy settings and gives back the JVM's default SSL context. */
	public static synchronized void stop() throws IOException {
		if (server == null) {
			return;
		}
		server.shutdown();
		server = null;
		tlsServer.shutdown();
		tlsServer = null;
		SSLContext.setDefault(previousDefaultContext);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}
}
