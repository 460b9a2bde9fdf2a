package pt.sapo.mobile.android.sapokit.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Builds HTTP clients from an {@link IHttpClientConfiguration}: its user agent on every request, its
 * connection and socket timeouts, and the JVM's proxy settings (http.proxyHost, https.proxyHost,
 * ...; HTTPS through a proxy goes through a CONNECT tunnel).
 *
 * Each getHttpClient call builds a new client with its own connection pool, as the callers use one
 * client per task; the pool is released when the client is no longer referenced.
 */
public class MyHttpClient {

	private static final String TAG = "MyHttpClient";

	private final IHttpClientConfiguration configuration;

	private MyHttpClient(IHttpClientConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Returns a new object on every call. The configuration is read each time a client is built,
	 * so later changes to it apply to clients built afterwards.
	 */
	public static MyHttpClient getInstance(IHttpClientConfiguration configuration) {
		return new MyHttpClient(configuration);
	}

	/**
	 * A client for http and https URLs, https with the platform's certificate checks.
	 */
	public HttpClient getHttpClient() {
		return getHttpClient(true, false);
	}

	/**
	 * A client for http URLs, and for https URLs too when https is true (with the platform's
	 * certificate checks).
	 */
	public HttpClient getHttpClient(boolean https) {
		return getHttpClient(https, false);
	}

	/**
	 * A client for http URLs, and for https URLs too when https is true. With ignoreSsl the https
	 * connections accept any certificate and any host name.
	 */
	public HttpClient getHttpClient(boolean https, boolean ignoreSsl) {
		Log.v(TAG, "getHttpClient() - https=" + https + ", ignoreSsl=" + ignoreSsl);
		// Plain http is always registered. A scheme left out of the registry is rejected by the
		// pool, so https URLs fail on a client built with https false.
		RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		if (https) {
			registryBuilder.register("https", ignoreSsl ? createTrustAllSocketFactory() : new TlsSocketFactory(SSLContexts.createSystemDefault(), new DefaultHostnameVerifier()));
		}

		int connectionTimeout = configuration.getConnectionTimeout();
		int socketTimeout = configuration.getSocketTimeout();

		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registryBuilder.build());
		// The pool's socket config sets SO_TIMEOUT on each new connection, and the request config
		// below sets it again per request, so both use socketTimeout.
		connectionManager.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(socketTimeout).build());

		// The connection timeout also bounds the wait for a free pooled connection. A value of 0
		// means no limit.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(connectionTimeout)
				.setConnectionRequestTimeout(connectionTimeout)
				.setSocketTimeout(socketTimeout)
				.build();

		// useSystemProperties brings in the JVM proxy settings. Because a connection manager is
		// given explicitly, the builder's own SSL and pool system properties do not apply.
		return HttpClientBuilder.create()
				.useSystemProperties()
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(requestConfig)
				.setUserAgent(configuration.getUserAgent())
				.build();
	}

	private static TlsSocketFactory createTrustAllSocketFactory() {
		try {
			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
			return new TlsSocketFactory(sslContext, null);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to set up SSL without certificate checks", e);
		}
	}

	/**
	 * TLS over a plain socket (or over a proxy tunnel), checking the host name when given a verifier.
	 * 
	 * The library's SSLConnectionSocketFactory is not used: the platform carries older classes of the
	 * same org.apache.http.conn.ssl package (AllowAllHostnameVerifier without INSTANCE), on which that
	 * class fails to initialize.
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		private final SSLContext sslContext;
		private final HostnameVerifier hostnameVerifier;

		TlsSocketFactory(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
			this.sslContext = sslContext;
			this.hostnameVerifier = hostnameVerifier;
		}

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// Returns an unconnected socket. connectSocket connects it with the timeout before TLS
			// is layered on top.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The pool may pass in a socket it created. Only when it passes none is one made here.
			Socket plainSocket = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plainSocket.bind(localAddress);
			}
			try {
				plainSocket.connect(remoteAddress, connectTimeout);
			} catch (IOException e) {
				// Closed here because a failed connect returns no socket for the caller to close.
				plainSocket.close();
				throw e;
			}
			// The host name, not the resolved address, is handed to TLS, so the verifier checks
			// the certificate against the name that was asked for.
			return createLayeredSocket(plainSocket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// With autoClose true, closing the TLS socket also closes the plain socket under it.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, target, port, true);
			try {
				// The handshake must finish before the check, because the session has no peer
				// certificates until it completes.
				sslSocket.startHandshake();
				if (hostnameVerifier != null && !hostnameVerifier.verify(target, sslSocket.getSession())) {
					throw new SSLPeerUnverifiedException("The certificate does not match the host name " + target);
				}
			} catch (IOException e) {
				// Thanks to autoClose, this also closes the plain socket, so a failed handshake or
				// check leaves neither socket open.
				sslSocket.close();
				throw e;
			}
			return sslSocket;
		}
	}
}
