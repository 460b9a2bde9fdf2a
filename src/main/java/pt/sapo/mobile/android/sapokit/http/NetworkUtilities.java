package pt.sapo.mobile.android.sapokit.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.util.EntityUtils;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.network.R;

/**
 * Connectivity checks and URL parameter encoding.
 */
public class NetworkUtilities {

	private static final String TAG = "NetworkUtilities";

	/**
	 * String resources of the messages for the failures the checks tell apart.
	 */
	public static final int MESSAGE_NO_NETWORK_CONNECTION = R.string.sapokit_no_network_connection;
	public static final int MESSAGE_NO_CONNECTION_TO_SERVER = R.string.sapokit_no_server_connection;
	public static final int MESSAGE_UNKNOWN_ERROR = R.string.sapokit_unknown_error;

	/**
	 * @return true when the active network is connected
	 */
	public static boolean isConnectionAvailable(Context context) {
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// no connection.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Same as {@link #isConnectionAvailable(Context)}.
	 */
	public static boolean checkNetworkConnection(Context context) {
		return isConnectionAvailable(context);
	}

	/**
	 * @return true when the active network is a connected Wi-Fi network
	 */
	public static boolean checkIfOnWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only the active network counts. If a mobile network is the active one, this gives false
		// even while Wi-Fi is connected.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Tells why a request failed: 1 when there is no network, or when the reference host does not
	 * answer either; 2 when the reference host answers but the server at serverUrl does not; 0 when
	 * both answer (the failure was something else). Any HTTP answer counts as an answer. Blocks while
	 * it asks, with the client's timeouts.
	 * 
	 * @param context the context
	 * @param httpClient the client the failed request used
	 * @param referenceHost a host that is expected to be reachable whenever the Internet is
	 * @param serverUrl the URL of the server the request went to
	 */
	public static int checkConnectionStatus(Context context, HttpClient httpClient, String referenceHost, String serverUrl) {
		// Checked first so that no request is tried, and no timeout waited out, when the device
		// has no network at all.
		if (!isConnectionAvailable(context)) {
			return 1;
		}
		// The reference host is asked before the server, so the server is blamed (2) only when the
		// Internet itself answers. This request uses plain http to the root path.
		if (!answers(httpClient, "http://" + referenceHost + "/")) {
			return 1;
		}
		if (!answers(httpClient, serverUrl)) {
			return 2;
		}
		return 0;
	}

	private static boolean answers(HttpClient httpClient, String url) {
		try {
			// HEAD asks for headers only. Any status, 4xx and 5xx included, counts as an answer.
			HttpResponse response = httpClient.execute(new HttpHead(url));
			// Releases the connection back to the client's pool so that the next check does not
			// wait for it. A null entity is accepted.
			EntityUtils.consume(response.getEntity());
			Log.d(TAG, "answers() - " + url + " answered " + response.getStatusLine());
			return true;
		} catch (IOException e) {
			Log.d(TAG, "answers() - " + url + " did not answer: " + e);
			return false;
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "answers() - Invalid URL " + url);
			return false;
		}
	}

	/**
	 * URL-encodes a parameter value as UTF-8 (spaces become '+').
	 */
	public static String encodeParam(String param) {
		try {
			// Example: "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
