package pt.sapo.mobile.android.sapokit.http;

import java.io.Serializable;

/**
 * What MyHttpClient builds its clients from: the user agent sent with every request and the
 * timeouts, in milliseconds.
 */
public interface IHttpClientConfiguration extends Serializable {

	/**
	 * Sent as the User-Agent header of every request made by the clients built from this
	 * configuration.
	 */
	public String getUserAgent();

	public void setUserAgent(String userAgent);

	/**
	 * @return the time allowed to connect (and to obtain a connection), in milliseconds
	 */
	public int getConnectionTimeout();

	public void setConnectionTimeout(int connectionTimeout);

	/**
	 * @return the time allowed between two packets of data, in milliseconds
	 */
	public int getSocketTimeout();

	public void setSocketTimeout(int socketTimeout);
}
