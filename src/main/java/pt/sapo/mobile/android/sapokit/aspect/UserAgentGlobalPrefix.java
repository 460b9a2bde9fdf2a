/*
 * Just before an Application's annotated onCreate runs, builds a WebView, reads its default user
 * agent string and saves it to shared preferences. It writes to the same file and key as the
 * activity-level aspect.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

@Aspect
public class UserAgentGlobalPrefix {
	
	public static final String TAG = "ASPECT_UserAgentGlobalPrefix";
	
	public static final String SHARED_PREFS_FILE = "UserAgent";
	public static final String SHARED_PREFS_KEY_USER_AGENT_PREFIX = "UserAgent";
	
	@Pointcut("execution(@pt.sapo.mobile.android.sapokit.annotation.UserAgentGlobal * onCreate())")
	void storeUserAgent(){};
	
	/**
	 * this(application) narrows the match to Application instances and binds that object for the
	 * advice.
	 */
	@Before(value = "(storeUserAgent() && this(application))", argNames = "application")
	public void beforeStoreUserAgent(Application application, JoinPoint.StaticPart thisJoinPointStaticPart){
		Log.d(TAG, "Intercepting: " + thisJoinPointStaticPart.getSignature().toString());
		Context context = application.getApplicationContext();
		
		WebView web = new WebView(context);
		String webBrowserUserAgent = web.getSettings().getUserAgentString();
		
		// The file and key come from UserAgentPrefix, whose constants hold the same strings as
		// this class's own.
		SharedPreferencesOperations.getInstance(context, UserAgentPrefix.SHARED_PREFS_FILE).
			storeValue(UserAgentPrefix.SHARED_PREFS_KEY_USER_AGENT_PREFIX, webBrowserUserAgent, false);
		
	}
	
}
