/*
 * Holds process-wide HTTP settings: connection and socket timeouts and a User-Agent string. All
 * state is static, so the single lazily created instance and any later setter calls share one set
 * of values. The constructor reads the timeout resources, stores the application context and
 * package name, then builds the User-Agent. The User-Agent comes from a SapoApplication field or
 * an ApplicationVersion class found by reflection, with an optional prefix from shared
 * preferences.
 */
package pt.sapo.mobile.android.sapokit.network.reference;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.PackageNameUtils;
import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.network.R;
import pt.sapo.mobile.android.sapokit.sapoApplication.SapoApplication;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;


public class HttpClientConfiguration implements IHttpClientConfiguration {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "HttpClientConfiguration";
	public static final int CONNECTION_TIMEOUT_SHORT = 3000;
	public static final int CONNECTION_TIMEOUT_LONG = 8000;

	/**
	 * Static fields are shared by every caller of getInstance, and each setter overwrites them for
	 * all of them.
	 */
	private static String packageName;
	private static Context mContext;
	private static HttpClientConfiguration instance;
	private static String userAgent;
	private static Integer customConnectionTimeout;
	private static Integer customSocketTimeout;
	public static final String SHARED_PREFS_FILE = "UserAgent";
	public static final String SHARED_PREFS_KEY_USER_AGENT_PREFIX = SHARED_PREFS_FILE;

	private HttpClientConfiguration(final Context context) {

		// The resource is read as text and parsed; an empty value falls back to
		// CONNECTION_TIMEOUT_LONG (8000), and non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		String connectionTimeoutString = context.getString(R.integer.sapokit_network_connection_timeout_in_seconds);
		if (TextUtils.isEmpty(connectionTimeoutString)) {
			customConnectionTimeout = CONNECTION_TIMEOUT_LONG;
		} else {
			customConnectionTimeout = Integer.valueOf(connectionTimeoutString);
		}
		
		String socketTimeoutString = context.getString(R.integer.sapokit_network_socket_timeout_in_seconds);
		if (TextUtils.isEmpty(socketTimeoutString)) {
			// The socket timeout also falls back to CONNECTION_TIMEOUT_LONG, not to a separate
			// socket default.
			customSocketTimeout = CONNECTION_TIMEOUT_LONG;
		} else {
			customSocketTimeout = Integer.valueOf(socketTimeoutString);
		}
		
		// These two fields must be set before the User-Agent lookup, which uses packageName to
		// find the ApplicationVersion class and mContext to open shared preferences.
		mContext = context.getApplicationContext();
		packageName = PackageNameUtils.getPackageName(context);
		userAgent = getUserAgentByReflection(context);
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static HttpClientConfiguration getInstance(final Context context) {

		if (instance == null) {
			instance = new HttpClientConfiguration(context);
		}

		return instance;
	}

	@Override
	public String getUserAgent() {

		return userAgent;
	}

	/**
	 * A non-empty value set here also makes getUserAgentByReflection return it unchanged, skipping
	 * the lookup.
	 */
	@Override
	public void setUserAgent(final String forcedUserAgent) {

		userAgent = forcedUserAgent;
	}

	@Override
	public int getConnectionTimeout() {
		
		return customConnectionTimeout;
	}

	@Override
	public void setConnectionTimeout(final int connectionTimeout) {
		
		customConnectionTimeout = connectionTimeout;
	}

	@Override
	public int getSocketTimeout() {

		return customSocketTimeout;
	}

	@Override
	public void setSocketTimeout(final int socketTimeout) {

		customSocketTimeout = socketTimeout;
	}

	/**
	 * Lookup order: the cached userAgent, then SapoApplication.userAgent, then the static
	 * ApplicationVersion.USER_AGENT. The result may be prefixed from shared preferences and is
	 * cached in userAgent.
	 */
	public String getUserAgentByReflection(final Context context) {
	
		if (!TextUtils.isEmpty(userAgent)) {
			
			return userAgent;
		}
		
		String usrAgent = null;
		// The cast throws ClassCastException if the application context is not an Application.
		Application application = (Application) context.getApplicationContext();
		if (application != null && application instanceof SapoApplication) {
			usrAgent = ((SapoApplication) application).userAgent;
		}
		if (TextUtils.isEmpty(usrAgent)) {
			Log.d(TAG, "getApplicationVersionUserAgent() - Getting USER_AGENT by reflection");
			try {
				Class<?> applicationVersionClass = Class.forName(packageName + ".ApplicationVersion");
				Field f = applicationVersionClass.getField("USER_AGENT");
				// USER_AGENT is read as a static field, so the object passed to get is ignored.
				usrAgent = (String) f.get(applicationVersionClass);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "getUserAgent() - Unable to get USER_AGENT. ClassNotFoundException.", e);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "getUserAgent() - Unable to get USER_AGENT. NoSuchFieldException.", e);
			} catch (SecurityException e) {
				Log.e(TAG, "getUserAgent() - Unable to get USER_AGENT. SecurityException.", e);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "getUserAgent() - Unable to get USER_AGENT. IllegalArgumentException.", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "getUserAgent() - Unable to get USER_AGENT. IllegalAccessException.", e);
			}
			// Reflection failures are only logged above; this check turns any of them, or an empty
			// field, into an exception.
			if (TextUtils.isEmpty(usrAgent)) {
				throw new UnsupportedOperationException("Application Versions does not contain any UserAgent string.");
			}
		}
		
		// "NO_VALUE" is the default for an absent key. With a stored prefix "Foo" and agent
		// "Bar/1.0", the result is "Foo Bar/1.0".
		final String defaultUserAgent = SharedPreferencesOperations.getInstance(mContext, SHARED_PREFS_FILE).retrieveStringValue(SHARED_PREFS_KEY_USER_AGENT_PREFIX, "NO_VALUE");
		if (defaultUserAgent.equals("NO_VALUE")) {
			Log.e(TAG, "getUserAgent() - No UserAgent prefix found on file.");
			userAgent = usrAgent;
		} else {
			userAgent = defaultUserAgent.concat(" ").concat(usrAgent);
			Log.e(TAG, "getUserAgent() - UserAgent=" + defaultUserAgent);
		}
		
		return userAgent;
	}
	
}
