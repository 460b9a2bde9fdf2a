/*
 * Covers two paths into the kit's About screen. The first launches MainFragmentActivity, clicks
 * the drawer's last row, and inspects the WebView in the fragment that fills the content frame. It
 * checks the URL the WebView loaded, the page the StandIns server returns for it, and the two
 * JavaScript bridges, invoked by reflection under the names the page uses. The second builds a
 * LegacyAboutActivity subclass whose Resources give an empty token string, and checks that the
 * WebView got inline HTML rather than a URL.
 */
package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.AboutIntegrationFragment;
import pt.sapo.mobile.android.sapokit.about.LegacyAboutActivity;

/**
 * The drawer's last row opens the About page: the URL names this app's package and version, the
 * stand-in serves it, and the share bridge starts one chooser around the send intent with the
 * decoded text. Without a token the error page is shown instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends WithStandIns {

	@Test
	public void settingsRowShowsTheAboutPageAndItsShareBridge() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		List<Category> categories = activity.getCategories();
		int last = categories.size() - 1;
		assertEquals("settings", categories.get(last).getId());
		ListView rows = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView()
				.findViewById(android.R.id.list);
		// The row view is built by the adapter and clicked itself, so the handler must sit on the
		// row view; an item-click listener on the ListView would not fire this way.
		rows.getAdapter().getView(last, null, rows).performClick();
		// Idle so work the click posted to the main looper, such as a fragment change, runs before
		// the content frame is read.
		shadowOf(Looper.getMainLooper()).idle();

		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The fragment's string form is the failure message, showing what the frame held instead.
		assertTrue(String.valueOf(shown), shown instanceof AboutIntegrationFragment);
		ShadowWebView webView = shadowOf((WebView) shown.getView().findViewById(R.id.webviewAbout));
		String url = webView.getLastLoadedUrl();
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		// The trailing & means version must be a whole parameter value: for version 1.0, a URL
		// with version=1.0.1& would not match.
		assertTrue(url, url.contains("package=" + activity.getPackageName() + "&version=" + version + "&"));
		// read fetches the same URL from the StandIns server; the page must contain the call into
		// the text bridge.
		assertTrue(read(url).contains("text.passShareText("));

		// The page's share button, then its getShareText() handing the URL-encoded text.
		call(webView.getJavascriptInterface("about"), "share");
		shadowOf(Looper.getMainLooper()).idle();
		// share responds by loading javascript:getShareText(), asking the page for its text
		// instead of sharing at once.
		assertEquals("javascript:getShareText()", webView.getLastLoadedUrl());
		// Activities started earlier are dropped, so the next one read is the one passShareText
		// starts.
		shadowOf(activity.getApplication()).clearNextStartedActivities();
		// Both arguments arrive URL-encoded, as the page passes them: %20 must decode to a space
		// and %21 to an exclamation mark.
		call(webView.getJavascriptInterface("text"), "passShareText", "Cinema%201.0", "Vai%20ao%20cinema%21");
		shadowOf(Looper.getMainLooper()).idle();

		// The send intent travels inside the chooser as its EXTRA_INTENT.
		Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Cinema 1.0", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Vai ao cinema!", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emptyTokenShowsTheErrorPage() {
		NoTokenAboutActivity activity = Robolectric.buildActivity(NoTokenAboutActivity.class).setup().get();

		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webviewAbout));
		// No URL is loaded; the data given to loadDataWithBaseURL holds the error page, with the
		// token message and the error.tryAgain() bridge call.
		assertNull(webView.getLastLoadedUrl());
		String page = webView.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(activity.getString(R.string.sapokit_about_error_page_text_token)));
		assertTrue(page, page.contains("error.tryAgain()"));
	}

	/** The About activity of an app whose token resource is empty, with its manifest theme. */
	public static class NoTokenAboutActivity extends LegacyAboutActivity {
		/**
		 * Built once and cached, so every getResources call returns the same wrapper.
		 */
		private Resources resources;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// setTheme comes before super.onCreate, so the window is built with this theme.
			setTheme(android.R.style.Theme_Holo_Light);
			super.onCreate(savedInstanceState);
		}

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources base = super.getResources();
				// Wraps the same assets, metrics and configuration, so only the lookup for
				// R.string.sapokit_token changes, to an empty string; every other id goes to the
				// base.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public CharSequence getText(int id) {
						return id == R.string.sapokit_token ? "" : super.getText(id);
					}
				};
			}
			return resources;
		}
	}

	/** Calls a bridge method as the page's JavaScript would. */
	private static void call(Object bridge, String name, String... args) throws Exception {
		// Every parameter type is String, so getMethod finds only a method taking exactly
		// args.length strings; setAccessible lets it be called on a non-public bridge class.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = bridge.getClass().getMethod(name, types);
		method.setAccessible(true);
		method.invoke(bridge, (Object[]) args);
	}

	private static String read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			// Closing in finally releases the connection's stream even when reading throws.
			in.close();
		}
	}
}
