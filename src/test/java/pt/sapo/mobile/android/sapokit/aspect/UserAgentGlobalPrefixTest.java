/*
 * Checks that Robolectric's application saves the WebView user agent string in the kit's shared
 * preferences and that this string then leads the user agent reported by the kit's HTTP
 * configuration.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.sapokit.http.HttpClientConfigurationV2;
import pt.sapo.mobile.android.sapokit.sapoApplication.SapoApplication;

/**
 * The application's @UserAgentGlobal onCreate stores the WebView user agent, which then prefixes
 * the kit's HTTP user agent.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAgentGlobalPrefixTest {

	@Test
	public void webViewUserAgentPrefixesTheKitUserAgent() {
		Application app = RuntimeEnvironment.getApplication();
		String webViewUserAgent = new WebView(app).getSettings().getUserAgentString();
		// An empty or missing WebView string could let the equalities below pass on two nulls, so
		// it is ruled out first.
		assertFalse(TextUtils.isEmpty(webViewUserAgent));

		assertEquals(webViewUserAgent, app.getSharedPreferences(UserAgentGlobalPrefix.SHARED_PREFS_FILE, Context.MODE_PRIVATE)
				.getString(UserAgentGlobalPrefix.SHARED_PREFS_KEY_USER_AGENT_PREFIX, null));
		// Joined with a single space: a WebView string "W" and an application userAgent "K" give
		// "W K".
		assertEquals(webViewUserAgent + " " + ((SapoApplication) app).userAgent,
				HttpClientConfigurationV2.getInstance(app).getUserAgent());
	}
}
