/*
 * Describes one POST of an XML analytics payload to the broker base URL, with the target domain as
 * a query parameter and esbToken sent as the client-id token. Callers fill the public fields
 * before the request runs. When the send fails, executeOperations hands the payload, retry count,
 * timestamp and domain to AnalyticsFileStorage so it can be resent later.
 */
package pt.sapo.android.sapokit.analytics.network.requests;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import pt.sapo.android.sapokit.analytics.Log;
import pt.sapo.android.sapokit.analytics.network.AnalyticsServices;
import pt.sapo.android.sapokit.analytics.offline.AnalyticsFileStorage;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.network.NetworkOperations;
import pt.sapo.mobile.android.sapokit.network.OnNetworkResultsListener;
import pt.sapo.mobile.android.sapokit.network.holders.NetworkObject;
import pt.sapo.mobile.android.sapokit.network.holders.RequestObject;

public class DropboxMultiple extends RequestObject {

	private static final String TAG = "SapoAnalytics_DropboxMultiple";

    /**
     * Prepended to domain before encoding, so the server receives a path such as
     * "/sapo/event-agg-kpi/news".
     */
    private static final String DOMAIN_PREFIX = "/sapo/event-agg-kpi/";

    public long timestamp;
	public int numberOfRetries;
	public String xmlBody;
	public String domain;
    public String esbToken;
	public int count;

	@Override
	public String getBaseUrl() {
		return AnalyticsServices.ANALYTICS_SERVICES_BUS_HTTP;
	}

	@Override
	public boolean requiresClientId() {
		return true;
	}

	@Override
	public boolean requiresOAuth() {
		return false;
	}

    @Override
    public boolean ignoreSslCertificate() {
        return false;
    }

	@Override
	public NetworkOperations.HttpMethod getHttpMethod() {
		return NetworkOperations.HttpMethod.POST;
	}

	@Override
	public String toUrlParamaters() {
		// A null or empty domain adds no query string; domain "news" yields "domain=" followed by
		// the encoded "/sapo/event-agg-kpi/news".
		return TextUtils.isEmpty(domain) ? null : "domain=" + NetworkUtilities.encodeParam(DOMAIN_PREFIX + domain);
	}

	@Override
	public String getXmlPost() {
		return xmlBody;
	}

	@Override
	public Object[] getOptionalParameters() {
		return null;
	}

	@Override
	public NetworkObject executeOperations(Context context, Handler handler, OnNetworkResultsListener onNetworkResultsListener, boolean wasUnthreaded, String responseString, Cursor cursor, boolean result) {
		NetworkObject networkObject = new NetworkObject(this, cursor);
		Log.d(TAG, "executeOperations() - result=" + result + ", responseString=" + responseString);

		// AnalyticsFileStorage spends one retry when storing, so a request with numberOfRetries 1
		// is dropped rather than written. The returned object reports false either way.
		if (result != true) {// Unable to contact the server. Just store request for later retry
			Log.d(TAG, "executeOperations() - Unable to contact server. Storing the request for later retry.");
			AnalyticsFileStorage.storeRequest(context, xmlBody, numberOfRetries, timestamp, domain);
			networkObject.setResult(false);
		} else {
			Log.d(TAG, "executeOperations() - Metrics were successfully sent to the Analytics server.");
			networkObject.setResult(true);
		}

		return networkObject;
	}

	@Override
	public Integer getTtlString() {
		return null;
	}

	@Override
	public boolean requiresExplicitJsonResponse() {
		return false;
	}

	@Override
	public String overrideClientIdToken() {
		return esbToken;
	}

	@Override
	public boolean executeOperationsEvenInFailure() {
		// Returning true matches the failure branch in executeOperations, which is where unsent
		// payloads get stored.
		return true;
	}

	@Override
	public boolean overrideConnectionStatusCheck() {
		return true;
	}
}
