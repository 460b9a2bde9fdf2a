/*
 * Before an activity's annotated onCreate(Bundle) runs, builds a WebView on the application
 * context, reads its default user agent string and stores it in the shared preferences file
 * "UserAgent" under the key of the same name.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

@Aspect
public class UserAgentPrefix {
	
	public static final String TAG = "ASPECT_UserAgentPrefix";
	
	public static final String SHARED_PREFS_FILE = "UserAgent";
	public static final String SHARED_PREFS_KEY_USER_AGENT_PREFIX = "UserAgent";
	
	/**
	 * The Bundle parameter must match exactly, so an onCreate with any other parameters is not
	 * intercepted.
	 */
	@Pointcut("execution(@pt.sapo.mobile.android.sapokit.annotation.UserAgent * onCreate(android.os.Bundle))")
	void storeUserAgent(){};
	
	/**
	 * this(activity) limits the advice to Activity instances and passes the activity in so its
	 * application context can be reached.
	 */
	@Before(value = "(storeUserAgent() && this(activity))", argNames = "activity")
	public void beforeStoreUserAgent(Activity activity, JoinPoint.StaticPart thisJoinPointStaticPart){
		Log.d(TAG, "Intercepting: " + thisJoinPointStaticPart.getSignature().toString());
		Context context = activity.getApplicationContext();
		
		WebView web = new WebView(context);
		String webBrowserUserAgent = web.getSettings().getUserAgentString();
		
		SharedPreferencesOperations.getInstance(context, UserAgentPrefix.SHARED_PREFS_FILE).
			storeValue(UserAgentPrefix.SHARED_PREFS_KEY_USER_AGENT_PREFIX, webBrowserUserAgent, false);
		
	}
	
}
