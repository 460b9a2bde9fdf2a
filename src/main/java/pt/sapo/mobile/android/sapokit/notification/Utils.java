/*
 * Keeps small pieces of app state in private SharedPreferences files and derives device
 * identifiers for notification requests. The timestamp and unique-ID helpers first use the
 * Application object when it implements ILastUsageTimestamp, and otherwise (or also) use the
 * "Timestamp" preferences file. getDeviceId prefers a stored value, then
 * Settings.Secure.ANDROID_ID, then getAndroidId. getAndroidId builds an ID through Crypto from the
 * ANDROID_ID, the application class's package and a stored installation timestamp, then caches the
 * result. The remaining helpers fetch a message over HTTP and keep notification and answer lists
 * as strings in their own preference files, with conversions between strings, JSON arrays and
 * integer lists.
 */
package pt.sapo.mobile.android.sapokit.notification;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.sapoApplication.SapoApplication;

/**
 * Contains utility functions that can be used publicly.
 */
public class Utils {
	
	private static final String TAG = "Utils";
	/**
	 * Query fragment appended by addOaidParameterToUrl; its presence in a URL also marks the URL
	 * as already tagged, so it is never appended twice.
	 */
	private static final String OAID="&OAID=";
	/**
	 * One preferences file holds the last-usage timestamp, installation timestamp, unique ID and
	 * device ID keys below.
	 */
	public static final String APPLICATION_PREFS_NAME = "Timestamp";
	public static final String SHAREDPREFS_KEY_TIMESTAMP = "timestamp";
	public static final String SHAREDPREFS_KEY_DEVICE_ID = "DeviceID";
	public static final String SHAREDPREFS_KEY_UNIQUE_ID = "UniqueID";
	public static final String SHAREDPREFS_KEY_INSTALLATION_TIMESTAMP = "installationTimestamp";
	
    /**
     * When the application implements ILastUsageTimestamp its value is returned as is, with no
     * fallback to preferences; otherwise null means the key was never written, which callers can
     * tell apart from a stored 0.
     */
    public static Long retrieveTimestamp(Context ctx) {
		Long timestampValue = null;
		
		Application app = (Application) ctx.getApplicationContext(); 
		if (app!=null && (app instanceof ILastUsageTimestamp)) {
			
			ILastUsageTimestamp lastUsageApplication = (ILastUsageTimestamp) app;
			timestampValue = lastUsageApplication.getLastUsageTimestamp();
			
		} else {

			SharedPreferences timestampInfo = ctx.getSharedPreferences(Utils.APPLICATION_PREFS_NAME, 
					Context.MODE_PRIVATE);
			
			if (timestampInfo.contains(Utils.SHAREDPREFS_KEY_TIMESTAMP)) {
				timestampValue = timestampInfo.getLong(Utils.SHAREDPREFS_KEY_TIMESTAMP, 0);
			}
		}
		
		return timestampValue;
	}
    
	/**
	 * Stamps the current wall-clock time in milliseconds.
	 */
	public static void storeTimestamp(Context ctx) {
		storeTimestamp(ctx, System.currentTimeMillis());
	}
	
	/**
	 * Writes go where retrieveTimestamp reads: to the application object alone when it implements
	 * the interface (preferences untouched), else to preferences with a synchronous commit.
	 */
	public static  void storeTimestamp(Context ctx, long timestamp) {
		
		Application app = (Application) ctx.getApplicationContext(); 
		if (app!=null && (app instanceof ILastUsageTimestamp)) {
			
			ILastUsageTimestamp lastUsageApplication = (ILastUsageTimestamp) app;
			lastUsageApplication.setLastUsageTimestamp(timestamp);
		
		} else {
			SharedPreferences timestampInfo = ctx.getSharedPreferences(Utils.APPLICATION_PREFS_NAME, 
					Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = timestampInfo.edit();
			editor.putLong(Utils.SHAREDPREFS_KEY_TIMESTAMP, timestamp);
			editor.commit();
		}
	}
    
	/**
	 * A missing key and a stored empty string both yield null, so callers only need one check
	 * before creating a new value.
	 */
	public static String retrieveInstallationTimestamp(Context ctx) {
		
		SharedPreferences timestampInfo = ctx.getSharedPreferences(Utils.APPLICATION_PREFS_NAME, 
				Context.MODE_PRIVATE);
        
		String installationTimestamp = null;
		
		if (timestampInfo.contains(Utils.SHAREDPREFS_KEY_INSTALLATION_TIMESTAMP)) {
			installationTimestamp = 
					timestampInfo.getString(Utils.SHAREDPREFS_KEY_INSTALLATION_TIMESTAMP, "");
			
			if (installationTimestamp!=null && installationTimestamp.equals("")) {
				installationTimestamp = null;
			}
		}
		
		return installationTimestamp;
	}
	
	/**
	 * Overwrites unconditionally and returns the stored text, e.g. currentTimeMillis 1234 stores
	 * and returns "1234"; getAndroidId calls it only after a null read.
	 */
	public static String storeInstallationTimestamp(Context ctx) {
		
		SharedPreferences timestampInfo = ctx.getSharedPreferences(Utils.APPLICATION_PREFS_NAME, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = timestampInfo.edit();
		
		String installationTimestamp = Long.valueOf(System.currentTimeMillis()).toString();
		
		editor.putString(Utils.SHAREDPREFS_KEY_INSTALLATION_TIMESTAMP, installationTimestamp);
		editor.commit();
		
		return installationTimestamp;
	}
	
    /**
     * The application copy is checked first; an empty value there falls through to preferences,
     * where the literal "null" (also the default) counts as absent.
     */
    private static String retrieveUniqueId(Context ctx) {
		String uniqueIdValue = null;
		
		Application app = (Application) ctx.getApplicationContext(); 
		if (app!=null && (app instanceof ILastUsageTimestamp)) {
			Log.v(TAG, "retrieveUniqueId() - Unique ID found in static variable.");
			ILastUsageTimestamp lastUsageApplication = (ILastUsageTimestamp) app;
			uniqueIdValue = lastUsageApplication.getUniqueId();
		}
		
		if (TextUtils.isEmpty(uniqueIdValue)) {
			Log.v(TAG, "retrieveUniqueId() - Unique ID not found in static variable. Retrieving it from SharedPreferences.");
			
			SharedPreferences uniqueIdInfo = ctx.getSharedPreferences(Utils.APPLICATION_PREFS_NAME, 
					Context.MODE_PRIVATE);
			
			if (uniqueIdInfo.contains(Utils.SHAREDPREFS_KEY_UNIQUE_ID)) {
				uniqueIdValue = uniqueIdInfo.getString(Utils.SHAREDPREFS_KEY_UNIQUE_ID, "null");
				if (uniqueIdValue!=null && uniqueIdValue.equals("null")) {
					uniqueIdValue = null;
				}
			}
		}
		
		// A value found in preferences is copied into the application object so the next lookup
		// skips the preferences read.
		if (!TextUtils.isEmpty(uniqueIdValue)) {
			if (app!=null && (app instanceof ILastUsageTimestamp)) {
				ILastUsageTimestamp lastUsageApplication = (ILastUsageTimestamp) app;
				lastUsageApplication.setUniqueId(uniqueIdValue);
			}
		}
		
		return uniqueIdValue;
	}
	
	/**
	 * Unlike storeTimestamp, this writes to both the application object and preferences, so the ID
	 * outlives the process.
	 */
	private static void storeUniqueId(Context ctx, String uniqueId) {
		
		Application app = (Application) ctx.getApplicationContext(); 
		if (app!=null && (app instanceof ILastUsageTimestamp)) {
			
			ILastUsageTimestamp lastUsageApplication = (ILastUsageTimestamp) app;
			lastUsageApplication.setUniqueId(uniqueId);
		}
		
		SharedPreferences uniqueIdInfo = ctx.getSharedPreferences(Utils.APPLICATION_PREFS_NAME, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = uniqueIdInfo.edit();
		editor.putString(Utils.SHAREDPREFS_KEY_UNIQUE_ID, uniqueId);
		editor.commit();
	}
	
	/**
	 * Returns the cached unique ID, or generates, stores and returns one; the installation
	 * timestamp is read or created first because it is one of the inputs to the generated ID.
	 */
	public static String getAndroidId(Context ctx) {
		String androidID = retrieveUniqueId(ctx);
		
		if (androidID==null) {
			Log.d(TAG, "getAndroidId() - No Unique ID found in storage. Generating it.");
			
			// Read the timestamp from the SharedPreferences
			String installationTimestamp = retrieveInstallationTimestamp(ctx.getApplicationContext());
			if (installationTimestamp==null) {
				installationTimestamp = storeInstallationTimestamp(ctx.getApplicationContext());
			}
			Log.d(TAG, "getAndroidId() - installationTimestamp=" + installationTimestamp);
		
			// Read the Device ID
			String deviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null ANDROID_ID is replaced by the fixed text "EMULATOR" so the encrypt call
			// always receives a non-null device value.
			if (deviceID==null) {
				deviceID = "EMULATOR";
			}
			Log.d(TAG, "getAndroidId() - deviceID=" + deviceID);
			
			// Java package of the Application subclass, taken from its class rather than from the
			// context's package name.
			String applicationPackage = 
					((Application)ctx.getApplicationContext()).getClass().getPackage().getName();
			Log.d(TAG, "getAndroidId() - applicationPackage=" + applicationPackage);

			androidID = Crypto.getInstance().encrypt(deviceID, applicationPackage, installationTimestamp, false);
			// Long results are cut: a 120-character result keeps its first 99 characters.
			if (androidID.length()> 100) {
				androidID = androidID.substring(0, 99);
			}
			Log.d(TAG, "getAndroidId() - AndroidId=" + androidID);
			
			// Store the Unique ID
			storeUniqueId(ctx, androidID);
		} else {
			Log.d(TAG, "getAndroidId() - Unique ID found in storage: " + androidID);
		}
		
		return androidID;
	}
	
	/**
	 * A null or empty URL, or one already containing "&OAID=", is returned unchanged; otherwise
	 * the result is null when the application gives no identifier (including when it does not
	 * implement the interface). Example: "x?a=1" with identifier "abc" becomes "x?a=1&OAID=abc".
	 */
	public static String addOaidParameterToUrl(ContextWrapper ctx, String url){

		if(!TextUtils.isEmpty(url) && !url.contains(OAID)){
			
			String deviceId = null;
			
			Application app = (Application) ctx.getApplicationContext(); 
			if (app!=null && (app instanceof ILastUsageTimestamp)) {
				ILastUsageTimestamp lastUsageApplication = (ILastUsageTimestamp) app;
				deviceId = lastUsageApplication.getDeviceIdentifier();
			}
			
			if(deviceId == null || TextUtils.isEmpty(deviceId)){
				url = null;
			} else {
				url += OAID + deviceId;
			}

		}
		
		return url;
	}
	
	/**
	 * The resolved ID is persisted under DeviceID, so later calls return it without consulting
	 * ANDROID_ID; every call also pushes it into the application via setDeviceId.
	 */
	public static String getDeviceId(SapoApplication app) {
		
		String deviceId = null;
		
		Log.v(TAG, "getDeviceId() - Retrieving Device ID it from SharedPreferences.");
		SharedPreferences uniqueIdInfo = app.getSharedPreferences(Utils.APPLICATION_PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (uniqueIdInfo.contains(Utils.SHAREDPREFS_KEY_DEVICE_ID)) {
			deviceId = uniqueIdInfo.getString(Utils.SHAREDPREFS_KEY_DEVICE_ID, "null");
			if (deviceId!=null && deviceId.equals("null")) {
				deviceId = null;
			}
		}
		
		if (TextUtils.isEmpty(deviceId)) {
			Log.v(TAG, "getDeviceId() - Device ID not found in SharedPreferences. Fallback to Secure.ANDROID_ID.");
			deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
			// An ANDROID_ID of "0" is treated like a missing one and replaced by the generated
			// unique ID.
			if(deviceId == null || deviceId.equals("0")){
				Log.d(TAG, "getDeviceId() - Secure.Android_ID="+deviceId+". Fallback to old SAPO ID");
				deviceId = getAndroidId(app);
			}
			
			Log.v(TAG, "getDeviceId() - Storing Device ID in SharedPreferences. deviceId=" + deviceId);
			SharedPreferences.Editor edt = uniqueIdInfo.edit();
			edt.putString(Utils.SHAREDPREFS_KEY_DEVICE_ID, deviceId);
			edt.commit();
		}
		
		Log.v(TAG, "getDeviceId() - Device ID=" + deviceId);
		
		app.setDeviceId(deviceId);
		
		return deviceId;
	}
	
	public static final String SHAREDPREFS_KEY_NOTIFICATION_JSON = "NotificationJSON";
	public static final String SHAREDPREFS_KEY_ANSWER_STRING = "AnswerString";
	public static final String NOTIFICATIONS_PREFS_NAME = "NotificationList";
	public static final String ANSWER_PREFS_NAME = "AnswerList";
	
	/**
	 * Runs the GET synchronously on the caller's thread; returns the body text, or null when the
	 * response has no entity or a protocol or I/O error occurs.
	 */
	public static String retrieveMessage(Context ctx, String url, HttpClient client) {
		String result = null;
		HttpGet httpGetRequest = new HttpGet(url);
		HttpResponse response;
		HttpEntity entity;
		InputStream is;
		try {
			response = client.execute(httpGetRequest);
			entity = response.getEntity();
			if (entity != null) {
				is = entity.getContent();
				result = convertStreamToString(is);
				Log.d(TAG, "retrieveMessage() result=" + result);
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "retrieveMessage() - Unable to get notification message.", e);
		} catch (IOException e) {
			Log.e(TAG, "retrieveMessage() - Unable to get notification message.", e);
		}
		return result;
	}
	
	/**
	 * readLine strips line terminators, so lines are joined without separators: "a\nb" becomes
	 * "ab". Bytes are decoded with the platform default charset.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	      while ((line = reader.readLine()) != null) {
	        sb.append(line);
	      }
	    } finally {
	      // Closed on failure too, so the connection is released.
	      is.close();
	    }
	    return sb.toString();
	} 

	/**
	 * Returns the stored JSON text or null when absent; on any exception, such as the key holding
	 * a non-string type, the stored value is reset to an empty string and null is returned.
	 */
	public static String retrieveNotificationList(Context ctx) {
		String notificationList = null;
		try{
			SharedPreferences notificationInfo = ctx.getSharedPreferences(
					Utils.NOTIFICATIONS_PREFS_NAME, Context.MODE_PRIVATE);
	
			if (notificationInfo.contains(Utils.SHAREDPREFS_KEY_NOTIFICATION_JSON)) {
				notificationList = notificationInfo.getString(
						Utils.SHAREDPREFS_KEY_NOTIFICATION_JSON, notificationList);
			}
		}catch(Exception npe){
			storeNotificationList(ctx,"");
			return null;
		}

		return notificationList;
	}

	public static void storeNotificationList(Context ctx, String notificationList) {
		SharedPreferences notificationInfo = ctx.getSharedPreferences(
				Utils.NOTIFICATIONS_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = notificationInfo.edit();
		editor.putString(Utils.SHAREDPREFS_KEY_NOTIFICATION_JSON,
				notificationList);
		editor.commit();
	}
	
	/**
	 * Builds a one-entry object keyed by the id as text, e.g. (7, 1000L) gives {"7":1000}; returns
	 * null if put throws.
	 */
	public static JSONObject getJsonObjectFromValue(int notificationId, Long now) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(String.valueOf(notificationId), now);
		} catch (JSONException e) {
			Log.e(TAG, "getJsonObjectFromValue() - Unable to create a JSON object.", e);
			jsonObject = null;
		}
		return jsonObject;
	}
	
	public static String convertJSON2String(JSONArray jsonArray) {
		String jsonString = jsonArray.toString();
		Log.d(TAG, "convertJSON2String() - jsonString=" + jsonString);
		return jsonString;
	}

	/**
	 * Never returns null: null input and malformed text both yield an empty array, and the failure
	 * is logged.
	 */
	public static JSONArray convertString2JSON(String jsonString) {
		JSONArray jsonArray = new JSONArray();
		try {
			if(jsonString!=null)
				jsonArray = new JSONArray(jsonString);
		} catch(JSONException e) {
			Log.e(TAG, "convertString2JSON() - Impossible to create a JSON Array.", e);
		}catch(NullPointerException npe){
			Log.e(TAG, "convertString2JSON() - Impossible to create a JSON Array.", npe);
		}
		return jsonArray;
	}
	
	/**
	 * Splits on commas, skipping empty tokens: "3,,5" gives [3, 5]. Tokens are not trimmed, so "
	 * 5" makes Integer.valueOf throw NumberFormatException.
	 */
	public static ArrayList<Integer> convertStringToArray(String stringIds) {
		ArrayList<Integer> resultingArray = 
				new ArrayList<Integer>();
		
		StringTokenizer st = new StringTokenizer(stringIds, ",");
		while (st.hasMoreTokens()) {
			resultingArray.add(Integer.valueOf(st.nextToken()));
		}
		
		return resultingArray;
	}
	

	/**
	 * Same read-or-reset pattern as retrieveNotificationList, but for the AnswerList file and
	 * AnswerString key.
	 */
	public static String retrieveAnswerList(Context ctx) {
		String answerList = null;
		try{
			SharedPreferences notificationInfo = ctx.getSharedPreferences(
					Utils.ANSWER_PREFS_NAME, Context.MODE_PRIVATE);
	
			if (notificationInfo.contains(Utils.SHAREDPREFS_KEY_ANSWER_STRING)) {
				answerList = notificationInfo.getString(
						Utils.SHAREDPREFS_KEY_ANSWER_STRING, answerList);
			}
		}catch(Exception npe){
			storeAnswerList(ctx,"");
			return null;
		}

		return answerList;
	}

	/**
	 * Counterpart of retrieveAnswerList; commit writes synchronously before returning.
	 */
	public static void storeAnswerList(Context ctx, String answerList) {
		SharedPreferences notificationInfo = ctx.getSharedPreferences(
				Utils.ANSWER_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = notificationInfo.edit();
		editor.putString(Utils.SHAREDPREFS_KEY_ANSWER_STRING,
				answerList);
		editor.commit();
	}
	
}
