package pt.sapo.mobile.android.sapokit.http;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.PackageNameUtils;
import pt.sapo.mobile.android.sapokit.network.R;
import pt.sapo.mobile.android.sapokit.sapoApplication.SapoApplication;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

/**
 * Client configuration of the application: its user agent, the connection timeout asked for (or the
 * kit's default) and the kit's socket timeout. One instance per connection timeout.
 */
public class HttpClientConfigurationV2 implements IHttpClientConfiguration {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "HttpClientConfigurationV2";

	/**
	 * The file and key where the user agent prefix aspects keep the prefix.
	 */
	private static final String SHARED_PREFS_FILE = "UserAgent";
	private static final String SHARED_PREFS_KEY_USER_AGENT_PREFIX = "UserAgent";

	/**
	 * Cache keyed by connection timeout, guarded by the synchronized getInstance. User agent and
	 * socket timeout are computed once per key, from the first context passed, and never
	 * refreshed.
	 */
	private static final Map<Integer, HttpClientConfigurationV2> instances = new HashMap<Integer, HttpClientConfigurationV2>();

	private String userAgent;
	private int connectionTimeout;
	private int socketTimeout;

	private HttpClientConfigurationV2(Context context, int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = context.getResources().getInteger(R.integer.sapokit_network_socket_timeout_in_seconds);
		this.userAgent = buildUserAgent(context);
	}

	/**
	 * The configuration with the kit's connection timeout
	 * (sapokit_network_connection_timeout_in_seconds, which holds milliseconds).
	 */
	public static HttpClientConfigurationV2 getInstance(Context context) {
		// Not synchronized itself. Reading the resource needs no lock, and the overload below
		// takes it.
		return getInstance(context, context.getResources().getInteger(R.integer.sapokit_network_connection_timeout_in_seconds));
	}

	/**
	 * The configuration with the given connection timeout, in milliseconds.
	 */
	public static synchronized HttpClientConfigurationV2 getInstance(Context context, int connectionTimeoutInMillis) {
		// Callers asking for the same timeout share one instance, so a setter called by one
		// changes it for all of them.
		HttpClientConfigurationV2 instance = instances.get(connectionTimeoutInMillis);
		if (instance == null) {
			instance = new HttpClientConfigurationV2(context.getApplicationContext(), connectionTimeoutInMillis);
			instances.put(connectionTimeoutInMillis, instance);
		}
		return instance;
	}

	/**
	 * The application's user agent (SapoApplication builds it in onCreate; otherwise the USER_AGENT
	 * field of the application's ApplicationVersion class), after the prefix stored by the user agent
	 * aspects when there is one.
	 */
	private static String buildUserAgent(Context context) {
		String applicationUserAgent = null;
		// The application context must be an Application. Any other Context type throws
		// ClassCastException here.
		Application application = (Application) context.getApplicationContext();
		if (application instanceof SapoApplication) {
			applicationUserAgent = ((SapoApplication) application).userAgent;
		}
		// Empty counts as missing, so an empty userAgent on SapoApplication falls back to the
		// reflected USER_AGENT.
		if (TextUtils.isEmpty(applicationUserAgent)) {
			String packageName = PackageNameUtils.getPackageName(context);
			try {
				Field field = Class.forName(packageName + ".ApplicationVersion").getField("USER_AGENT");
				// USER_AGENT must be a String. Another type throws ClassCastException, which is
				// not caught here.
				applicationUserAgent = (String) field.get(null);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "buildUserAgent() - No class " + packageName + ".ApplicationVersion", e);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "buildUserAgent() - No field USER_AGENT", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "buildUserAgent() - Unable to read USER_AGENT", e);
			}
		}
		// The prefix is read only when the instance is built, so a prefix stored later does not
		// reach instances already cached.
		String prefix = SharedPreferencesOperations.getInstance(context, SHARED_PREFS_FILE).retrieveStringValue(SHARED_PREFS_KEY_USER_AGENT_PREFIX, null);
		if (TextUtils.isEmpty(prefix)) {
			return applicationUserAgent;
		}
		// Example: prefix "P" and agent "A" give "P A". With no agent the result is "P" alone, and
		// with neither it is null.
		return TextUtils.isEmpty(applicationUserAgent) ? prefix : prefix + " " + applicationUserAgent;
	}

	@Override
	public String getUserAgent() {
		return userAgent;
	}

	@Override
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	@Override
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	@Override
	public int getSocketTimeout() {
		return socketTimeout;
	}

	@Override
	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}
}
