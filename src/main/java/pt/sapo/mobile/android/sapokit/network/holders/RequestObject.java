package pt.sapo.mobile.android.sapokit.network.holders;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import pt.sapo.mobile.android.sapokit.network.NetworkOperations;
import pt.sapo.mobile.android.sapokit.network.OnNetworkResultsListener;

/**
 * A request for NetworkOperations: where it goes (base URL + web service name + parameters, or a
 * whole URL from {@link #overrideUrlBuild()}), how (method, body) and what is done with the answer
 * ({@link #executeOperations}).
 */
public abstract class RequestObject {

	/**
	 * Prefix of the built URL. The web service name, "?" and the parameters are appended to it as
	 * they are, with no separator added.
	 */
	public abstract String getBaseUrl();

	public abstract boolean requiresClientId();

	public abstract boolean requiresOAuth();

	public abstract boolean ignoreSslCertificate();

	public abstract NetworkOperations.HttpMethod getHttpMethod();

	/**
	 * @return the URL parameters, joined by '&', or null for none
	 */
	public abstract String toUrlParamaters();

	/**
	 * @return the request body, or null for none
	 */
	public abstract String getXmlPost();

	public abstract Object[] getOptionalParameters();

	/**
	 * Handles the answer (or the failure) of the request and builds its result.
	 */
	public abstract NetworkObject executeOperations(Context context, Handler handler, OnNetworkResultsListener onNetworkResultsListener,
			boolean wasUnthreaded, String responseString, Cursor cursor, boolean result);

	public abstract Integer getTtlString();

	public abstract boolean requiresExplicitJsonResponse();

	/**
	 * @return the client id to send, or null for the kit's own
	 */
	public abstract String overrideClientIdToken();

	public abstract boolean executeOperationsEvenInFailure();

	public abstract boolean overrideConnectionStatusCheck();

	/**
	 * The path appended to the base URL. None by default.
	 */
	public String getWebServiceName() {
		// Empty rather than null, so appending it to the base URL adds nothing.
		return "";
	}

	/**
	 * A whole URL that replaces the one built from the parts. None (null) by default.
	 */
	public String overrideUrlBuild() {
		// Null means the URL is built from the parts. Any non-null value replaces them all.
		return null;
	}

	public boolean enableTrafficStatsIfPossible() {
		return false;
	}

	/**
	 * When true, a non-2xx answer is handed to the operations with its body and status instead of
	 * being reported as a network error. False by default.
	 */
	public boolean delegateStatusCheck() {
		return false;
	}

	/**
	 * The failure variant that also receives the HTTP status of the answer. By default it handles the
	 * failure as the variant without the status does.
	 */
	public NetworkObject executeOperations(Context context, Handler handler, OnNetworkResultsListener onNetworkResultsListener,
			boolean wasUnthreaded, String responseString, Cursor cursor, boolean result, int statusCode) {
		// A request that overrides only the variant without the status still handles delegated
		// failures. Override this variant to see the status.
		return executeOperations(context, handler, onNetworkResultsListener, wasUnthreaded, responseString, cursor, result);
	}

	/**
	 * Called before the request is sent, for requests that report themselves to analytics. Requests
	 * report nothing by default.
	 */
	public void analyticsDispatch(Context context, boolean beforeRequest) {
	}

	@Override
	public String toString() {
		String urlOverride = overrideUrlBuild();
		// Example: base B, service name N and parameters "a=1" show as "GET BN?a=1". A null
		// parameter string shows as "null" after the "?".
		return getClass().getSimpleName() + " [" + getHttpMethod() + " "
				+ (urlOverride != null ? urlOverride : getBaseUrl() + getWebServiceName() + "?" + toUrlParamaters())
				+ ", body=" + getXmlPost() + "]";
	}
}
