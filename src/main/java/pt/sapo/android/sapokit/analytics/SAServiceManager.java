package pt.sapo.android.sapokit.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import pt.sapo.android.sapokit.analytics.network.requests.DropboxMultiple;
import pt.sapo.android.sapokit.analytics.offline.AnalyticsBundleFile;
import pt.sapo.android.sapokit.analytics.offline.AnalyticsFileStorage;
import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.common.FileUtils;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.exception.SapoKitException;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.network.NetworkOperations;

/**
 * Helper class to manage the analytics "Dropbox" Service
 */
public class SAServiceManager {

	/**
	 * TAG for Logging purposes
	 */
	private static final String TAG = "SapoAnalytics_SAServiceManager";
	
	/**
	 * Environment HEADER information
	 */
	private String esbToken;
	
	/**
	 * Singleton instance of SAServiceManager
	 */
	private static SAServiceManager instance;
	
	/**
	 * Events are wrapped in CDATA, so JSON text may contain '<' and '&' unescaped; a "]]>" inside
	 * an event would end the section early.
	 */
	private static final String BEGIN_XML = "<events>\n";
	
	private static final String BEGIN_ITEM = "    <event>\n        <![CDATA[\n";
	
	private static final String END_ITEM = "\n        ]]>\n    </event>\n";
	
	private static final String END_XML = "</events>\n"; 

	/**
	 * Singleton pattern
	 * @param context
	 */
	private SAServiceManager(Context context) {
		// The token is read once; every later getInstance call returns this instance and ignores
		// the context passed in.
		esbToken = context.getString(R.string.sapokit_token);
	}

	/**
	 * Singleton pattern
	 * @param context Android Context
	 * @return the singleton instance of this SAServiceManager.
	 */
	public static SAServiceManager getInstance(Context context) {
		// Lazy creation is unsynchronised, so two threads calling at once can each build an
		// instance.
		if (instance == null) 
			instance = new SAServiceManager(context);
		return instance;
	}

	/**
	 * This method wraps the JSON events from jsonEventList into a single POST body and
	 * invokes the DropBox service to dispatch it, or stores it when there is no connection.
	 * 
	 * @param context Android context
	 * @param jsonEventList list of JSON event strings
	 * @param domain analytics domain
	 * @param stored when false means was forced dispatch. When true means that the dispatch was caused automatically by 
	 * 				 NumberOfHitsThreshold 
	 */
	public synchronized void dispatch(Context context, ArrayList<String> jsonEventList, String domain, boolean stored) {
		Log.d(TAG, "dispatch() - Start with dispatchToFile="+stored);
		
		// Null or empty lists return before any timestamp, storage or network work.
		if ((jsonEventList == null) || (jsonEventList.isEmpty())) {
		    Log.w(TAG, "dispatch() - Nothing to dispatch. The provided jsonEventList is empty.");
		    return;
		}
		
		Log.d(TAG, "dispatch() - Received "+jsonEventList.size()+" events to dispatch in a single request.");

		StringBuilder completeXML = new StringBuilder(BEGIN_XML);
		for (String jsonEvent : jsonEventList) {
			// Empty events are skipped, but a list holding only empty strings still yields an
			// "<events>" body with no items, and that body is sent.
			if (!TextUtils.isEmpty(jsonEvent)) {
				completeXML.append(BEGIN_ITEM+jsonEvent+END_ITEM);
			}
			else {
				Log.w(TAG, "dispatch() - Empty JSON event! Not adding nothing to the POST request.");
			}
		}
		completeXML.append(END_XML);
		
		// Only threshold-triggered dispatches update the storage timestamp and may go to file when
		// offline; a forced dispatch always attempts the network.
		if (stored) SessionTracker.updateLastEventStorageTimestamp(context);
		if (stored && !NetworkUtilities.checkNetworkConnection(context)) {
			// Stored requests start with 3 retries and the current time, the same values as a
			// fresh send.
			AnalyticsFileStorage.storeRequest(context, completeXML.toString(), AnalyticsFileStorage.ANALYTICS_NUMBER_OF_RETRIES_FOR_STORED_REQUESTS, System.currentTimeMillis(), domain);
			return;
		} 
		
		// Retrieve saved files BEFORE sending current request, if any.
		ArrayList<AnalyticsBundleFile> dropedRequests = AnalyticsFileStorage.retrieveRequests(context, true);
		// Update last dispatched timestamp 
		SessionTracker.updateLastDispatch(context);
		// Send current XML string
		invokeDropboxService(context, completeXML.toString(), AnalyticsFileStorage.ANALYTICS_NUMBER_OF_RETRIES_FOR_STORED_REQUESTS, System.currentTimeMillis(), true, domain);
		// For each not sent request, resend them
		if (dropedRequests != null && !dropedRequests.isEmpty()) {
			for (AnalyticsBundleFile file : dropedRequests) {
				// Resent files keep their own retry count, timestamp and domain, and pass false so
				// a debug copy of the body is not written again.
				invokeDropboxService(context, file.getRequestBody(), file.getNumberOfRetries(), file.getTimestamp(), false, file.getDomain());
			}
		}
	}

	/**
	 * This method prepares a DropboxMultiple object based on xmlBody parameter and
	 * invokes the web service with it on the current thread. 
	 * @param context Android context
	 * @param xmlBody String POST body content
	 */
	private void invokeDropboxService(Context context, String xmlBody, int numberOfRetries, 
			long timestamp, boolean saveNewFileOnError, String domain) {
		Log.d(TAG, "invokeDropboxService() - Start");
		
		DropboxMultiple dropBoxRequestObject = new DropboxMultiple();
		dropBoxRequestObject.xmlBody = xmlBody;
		dropBoxRequestObject.esbToken = esbToken;
		dropBoxRequestObject.numberOfRetries = numberOfRetries;
		dropBoxRequestObject.timestamp = timestamp;
		dropBoxRequestObject.domain = domain;
		
		// Only in debug builds, and only for fresh requests, the body is also written to a local
		// file; a write failure is logged and does not stop the send.
		if (Log.isDebug() && saveNewFileOnError) {
            try {
            	Log.v(TAG, "invokeDropboxService() - Write file to string.");
				FileUtils.writeStringToAndroidFile(context, "saved_xml_analytics.txt", dropBoxRequestObject.xmlBody);
            } catch (SapoKitException e1) {
            	Log.v(TAG, "invokeDropboxService() - Unable to write file.", e1);
            }
        }
		
		// Runs on the calling thread, so dispatch blocks while this synchronized method holds the
		// lock.
		NetworkOperations.invokeWebServiceFromRequestObjectUnthreaded(null,	context, null, dropBoxRequestObject,	null);
	}
}
