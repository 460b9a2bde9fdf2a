package pt.sapo.mobile.android.sapokit.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import pt.sapo.mobile.android.sapokit.about.interfaces.AboutFragmentInterface;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.PackageNameUtils;
import pt.sapo.mobile.android.sapokit.common.UiUtils;
import pt.sapo.mobile.android.sapokit.http.ApplicationVersionReflected;

/**
 * Class with App About menu logic.
 *
 */
public class AboutCommons {

	private static final String						TAG                            = AboutCommons.class.getSimpleName();

	// Tokens for creating the URL
	private static final String						EMPTY_TOKEN                    = "empty";
	private static final String						TERMINAL_TABLET                = "tablet";
	private static final String						TERMINAL_MOBILE                = "mobile";

	// Extra constants for Intents.
	public static final String						EXTRA_BUILD_OPTIONS_MENU       = "BuildOptionsMenu";
	public static final String						EXTRA_INCLUDE_ABOUT_IN_OPTIONS_MENU = "IncludeAboutInOptionsMenu";
	public static final String						EXTRA_IS_TABLET                = "IsTablet";
	public static final String						EXTRA_MENU_TO_INFLATE_IDENTIFIER = "MenuToInflateIdentifier";
	public static final String						EXTRA_ENABLE_ABOUT_MENU_ITEM   = "EnableAboutMenuItem";
	public static final String						EXTRA_ENABLE_ABOUT_ANALYTICS   = "EnableAboutAnalytics";

	// WebView and Handler for Javascript interface.
	private WebView									webViewAbout;
	private Handler									handler;

	// Flag to know whether the tablet user interface is used.
	private boolean									isTablet;

	// Menu builder.
	protected boolean								buildOptionsMenu;
	protected boolean								includeAboutInOptionsMenu;
	protected int									menuToInflate;
	protected boolean								enableAboutMenuItem;

	// Analytics
	protected boolean								enableAnalytics;

	// Private members used for sharing text in Javascript interface.
	private String									shareTitle;
	private String									shareBody;

	// App Activity and Package name
	private android.app.Activity					activity;
	protected String								packageName;

	// WebView Cache and Cookies.
	private boolean									clearDataOnExit;
	private boolean									clearCookiesOnExit;

	/**
	 * Creates a new AboutCommons
	 *
	 * @param activity
	 *            the activity hosting the About WebView.
	 */
	@SuppressWarnings ("deprecation")
	public AboutCommons(android.app.Activity activity) {
		this.activity = activity;

		// Defaults only hold when the intent carries extras: with no extras bundle every flag
		// stays at the Java default false and menuToInflate at 0, so no options menu is built and
		// analytics are off.
		Bundle extras = activity.getIntent().getExtras();
		// Default values
		if (extras != null) {
			this.buildOptionsMenu = extras.getBoolean(EXTRA_BUILD_OPTIONS_MENU, true);
			this.includeAboutInOptionsMenu = extras.getBoolean(EXTRA_INCLUDE_ABOUT_IN_OPTIONS_MENU, true);
			this.isTablet = extras.getBoolean(EXTRA_IS_TABLET, false);
			this.menuToInflate = extras.getInt(EXTRA_MENU_TO_INFLATE_IDENTIFIER, 0);
			this.enableAboutMenuItem = extras.getBoolean(EXTRA_ENABLE_ABOUT_MENU_ITEM, true);
			this.enableAnalytics = extras.getBoolean(EXTRA_ENABLE_ABOUT_ANALYTICS, true);
		}

		// Cache and Cookies
		this.clearDataOnExit = activity.getApplicationContext().getResources()
				.getBoolean(R.bool.sapokit_about_clear_data_on_exit);
		this.clearCookiesOnExit = activity.getApplicationContext().getResources()
				.getBoolean(R.bool.sapokit_about_clear_cookies_on_exit);

		// Application package name
		this.packageName = PackageNameUtils.getPackageName(activity);

		// Send About metrics to Analytics.
		if (enableAnalytics) {
			sendAboutAnalytics("PageRequest");
		}

		// Configure UI.
		configureWebView();

		// Load page.
		loadAboutPage();
	}

	/**
	 * Configures App WebView to display About page.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@SuppressWarnings ("deprecation")
	public void configureWebView() {
		// Find and style the WebView.
		webViewAbout = (WebView) activity.findViewById(R.id.webviewAbout);
		webViewAbout.setBackgroundColor(Color.WHITE);
		webViewAbout.setVerticalFadingEdgeEnabled(false);
		webViewAbout.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Restore focus to the WebView.
		webViewAbout.requestFocus(View.FOCUS_DOWN);

		// Initialize Handler.
		handler = new Handler();

		// Add Javascript interface to pass title and text to share.
		webViewAbout.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void passShareText(final String title, final String body) {
				Log.d(TAG, "passShareText() - title=" + title + ", body=" + body);

				// Both values must be URL-encoded by the page; a decode failure leaves the
				// previous share text untouched and shares nothing.
				try {
					shareTitle = URLDecoder.decode(title, "UTF-8");
					shareBody = URLDecoder.decode(body, "UTF-8");

					// Start intent.
					handler.post(new Runnable() {
						@Override
						public void run() {
							shareApplication();
						}
					});

				} catch (UnsupportedEncodingException uee) {
					// Unsupported encoding, do nothing.
				}
			}
		}, "text");

		webViewAbout.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void tryAgain() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "tryAgain() - Button clicked");

						// Restore focus to the WebView.
						webViewAbout.requestFocus(View.FOCUS_DOWN);

						// Clear error page and show About page.
						loadEmptyPage();
						loadAboutPage();
					}
				});
			}
		}, "error");

		// Add Javascript interface to call open markets and share app.
		webViewAbout.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void classificar() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "classificar() - Button clicked");

						// Restore focus to the WebView.
						webViewAbout.requestFocus(View.FOCUS_DOWN);

						openMarket();
					}
				});
			}

			@JavascriptInterface
			public void share() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "share() - Button clicked");

						// Restore focus to the WebView.
						webViewAbout.requestFocus(View.FOCUS_DOWN);

						// Ask the page for the text to share.
						handler.post(new Runnable() {
							@Override
							public void run() {
								webViewAbout.loadUrl("javascript:getShareText()");
							}
						});
					}
				});
			}
		}, "about");

		// Configure WebViewClient that updates ProgressBar on AppBar.
		webViewAbout.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, "onPageStarted() - URL=" + url);
				super.onPageStarted(view, url, favicon);

				// Blank-page loads are excluded so clearing the view does not toggle the loading
				// indicator or count as a page view.
				if (!url.equals("about:blank")) {
					// Show the refresh animation if not loading empty page.
					startRefreshAnimation();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished() - URL=" + url);
				super.onPageFinished(view, url);

				if (!url.equals("about:blank")) {
					// Stop the refresh animation if not loading empty page.
					stopRefreshAnimation();

					// Send About metrics to Analytics.
					if (enableAnalytics) {
						sendAboutAnalytics("PageView");
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d(TAG, "onReceivedError() - failingUrl=" + failingUrl + "; errorCode=" + errorCode
						+ "; description=" + description);

				// Load error page.
				loadErrorPage(activity.getString(R.string.sapokit_about_error_page_text_connection));

				super.onReceivedError(view, errorCode, description, failingUrl);

				// Send About metrics to Analytics.
				if (enableAnalytics) {
					sendAboutAnalytics("PageError");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("mailto:") && url.contains("subject")) {
					try {
						String mail = url.substring(7, url.indexOf("?"));
						// Everything after the first '=' is taken as the subject, so any further
						// query parameters stay inside it; the example above yields "Olá" after
						// decoding.
						String subject = url.substring(url.indexOf("=") + 1, url.length());
						sendMail(mail, subject != null ? URLDecoder.decode(subject, "UTF-8") : subject);

					} catch (Exception ex) {
						Log.d(TAG, "shouldOverrideUrlLoading() - Unable to parse mailTo URL.", ex);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Ignore
					}
				}

				// Do not allow the WebViewClient to handle the external URL.
				return true;
			}
		});

		// Activate JS for the WebView.
		WebSettings webSettings = webViewAbout.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	/**
	 * Opens Market for the application.
	 */
	private void openMarket() {
		Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			activity.startActivity(appIntent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "openMarket() - Market is not installed in the device.");
		}
	}

	/**
	 * Shares application details in a message.
	 */
	private void shareApplication() {
		Intent sendIntent = createSendIntent(null, shareTitle, shareBody, false);
		activity.startActivity(Intent.createChooser(sendIntent,
				activity.getString(R.string.sapokit_about_share_chooser)));
	}

	/**
	 * Sends a mail.
	 *
	 * @param sendTo
	 *            the recipient.
	 * @param subject
	 *            the subject.
	 */
	private void sendMail(String sendTo, String subject) {
		Intent sendIntent = createSendIntent(sendTo, subject, null, true);
		activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.sapokit_about_mail_chooser)));
	}

	/**
	 * Creates an Intent with the provided params.
	 *
	 * @param sendTo
	 *            the recipient
	 * @param subject
	 *            the subject
	 * @param text
	 *            the text body
	 * @param isMail
	 *            flag to know if app should interpret it as Mail or Message.
	 * @return the new intent.
	 */
	private Intent createSendIntent(String sendTo, String subject, String text, boolean isMail) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		if (sendTo != null) {
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { sendTo });
		}
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (text != null) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		sendIntent.setType(isMail ? "message/rfc822" : "text/plain");
		return sendIntent;
	}

	/**
	 * Load URL for the App About page.
	 */
	private void loadAboutPage() {
		// Show the refresh animation.
		startRefreshAnimation();

		// Construct URL parameters.
		String lang = activity.getString(R.string.sapokit_about_url_lang_id);
		String versionName = ApplicationVersionReflected.getInstance(packageName).getVersionName();
		String versionCode = String.valueOf(ApplicationVersionReflected.getInstance(packageName).getJenkinsBuildNumber());
		// Version code falls back from the build number to the package version code, then to the
		// fixed "123" when both are 0, so the URL always gets a non-zero value.
		if (versionCode.equals("0")) {
			versionCode = String.valueOf(ApplicationVersionReflected.getInstance(packageName).getVersionCode());
			if (versionCode.equals("0")) {
				versionCode = "123";
			}
		}

		String terminal = (isTablet) ? TERMINAL_TABLET : TERMINAL_MOBILE;
		String token = activity.getString(R.string.sapokit_token);
		// A missing token or the placeholder "empty" shows the token error page instead of
		// requesting the About URL.
		if (TextUtils.isEmpty(token) || token.equals(EMPTY_TOKEN)) {
			Log.e(TAG, "loadAboutPage() - Could not found token for About.");
			loadErrorPage(activity.getString(R.string.sapokit_about_error_page_text_token));
		} else {
			// Get URL for the About Page.
			String url = activity.getString(R.string.sapokit_about_url, packageName, versionName, versionCode,
					terminal, lang, token);
			Log.d(TAG, "loadAboutPage() - URL=" + url);
			// Load URL.
			webViewAbout.loadUrl(url);
		}
	}

	/**
	 * Clears the WebView and shows error page with the message passed.
	 *
	 * @param errorString
	 *            the error message to show.
	 */
	private void loadErrorPage(String errorString) {
		try {
			// Stop any loading
			webViewAbout.stopLoading();

			// Load error html.
			String errorHTML = getAssetAsString(activity.getApplicationContext(), "sapokit_about_error.html");

			// Change strings for the provided strings.
			errorHTML = errorHTML.replace("%%ERROR_BUTTON%%", activity.getString(R.string.sapokit_about_error_page_button));
			// Placeholders are plain text replacements, so the message is inserted into the HTML
			// without escaping.
			errorHTML = errorHTML.replace("%%ERROR_TEXT%%", errorString);

			// Make the background transparent.
			webViewAbout.setBackgroundColor(Color.TRANSPARENT);

			// Load error page.
			webViewAbout.loadDataWithBaseURL("", errorHTML, "text/html", "utf-8", "");

		} catch (IOException ioe) {
			Log.e(TAG, "loadErrorPage() - Unable to show error HTML page.");
		} finally {
			stopRefreshAnimation();
		}
	}

	/**
	 * Empty the WebView loading an empty page.
	 */
	private void loadEmptyPage() {
		try {
			// Stop any loading
			webViewAbout.stopLoading();

			// Load empty html.
			String emptyHTML = getAssetAsString(activity.getApplicationContext(), "sapokit_about_empty.html");

			// Make the background transparent.
			webViewAbout.setBackgroundColor(Color.TRANSPARENT);

			// Load empty page.
			webViewAbout.loadDataWithBaseURL("", emptyHTML, "text/html", "utf-8", "");

		} catch (IOException ioe) {
			Log.e(TAG, "loadEmptyPage() - Unable to show empty HTML page.");
		}
	}

	/**
	 * Clears all WebView cache and cookies
	 */
	public void clearWebView() {
		Log.d(TAG, "clearWebView() - Clearing the WebView cache and cookies.");

		// Does nothing if configureWebView never ran.
		if (webViewAbout != null) {
			if (clearDataOnExit) {
				// Clear cache and empty forms.
				webViewAbout.clearCache(true);
				webViewAbout.clearFormData();
				webViewAbout.clearHistory();
			}
			if (clearCookiesOnExit) {
				// Clear cookies.
				CookieSyncManager.createInstance(activity.getApplicationContext());
				CookieManager.getInstance().removeAllCookie();
			}
		}
	}

	/**
	 * Reads an HTML file and converts it to a string.
	 *
	 * @param context
	 *            Context to access assets property.
	 * @param filename
	 *            the filename to open.
	 * @return the content of the file, with line breaks removed.
	 * @throws IOException
	 *             if the asset cannot be read.
	 */
	public static String getAssetAsString(Context context, String filename) throws IOException {
		InputStream html = context.getAssets().open(filename);
		InputStreamReader inputStreamReader = new InputStreamReader(html);
		BufferedReader in = new BufferedReader(inputStreamReader);
		StringBuilder strBuilder = new StringBuilder();

		// Create content of the file as string.
		String line;
		// readLine drops line terminators, so the asset comes back as one line; HTML is
		// unaffected, but scripts relying on line breaks are not.
		while ((line = in.readLine()) != null) {
			strBuilder.append(line);
		}
		// Only the raw stream is closed, and only when reading succeeds; an IOException during
		// reading leaves it open.
		html.close();
		return strBuilder.toString();
	}

	/**
	 * Starts the refresh animation.
	 */
	public void startRefreshAnimation() {
		((AboutFragmentInterface) activity).startLoading();
	}

	/**
	 * Stops the refresh animation.
	 */
	public void stopRefreshAnimation() {
		((AboutFragmentInterface) activity).stopLoading();
	}

	public void onBackPressed() {
		clearWebView();
		activity.finish();
	}

	/**
	 * Populates the options menu, including the About menu item with extras from the previous intent.
	 *
	 * @param menu
	 *            the menu to populate.
	 * @return whether the menu was built.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (buildOptionsMenu) {
			return onCreateOptionsMenu(menu, includeAboutInOptionsMenu);
		}
		return false;
	}

	private boolean onCreateOptionsMenu(Menu menu, boolean includeAbout) {
		// Inflate the options menu from XML.
		Integer optMenu = activity.getResources().getIdentifier("about", "menu", packageName);
		if (optMenu != null && optMenu != 0) {
			activity.getMenuInflater().inflate(optMenu, menu);
		}

		int strId = activity.getResources().getIdentifier("sapokit_about_icon_title", "string", packageName);
		if (includeAbout && strId != 0) {
			// Prepare About menu item.
			MenuItem aboutItem = menu.add(Menu.NONE, R.id.sapokit_menu_item_about, 100, activity.getString(strId));
			Intent aboutIntent = new Intent(activity, activity.getClass())
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Re-sends the current extras so the reopened About screen keeps the same menu and
			// analytics settings; FLAG_ACTIVITY_CLEAR_TOP reuses the existing instance in the
			// task.
			aboutIntent.putExtras(activity.getIntent().getExtras());
			aboutItem.setIntent(aboutIntent);

			// Set Icon for About menu item.
			int menuIcon = activity.getResources().getIdentifier("sapo", "drawable", packageName);
			if (menuIcon != 0) {
				aboutItem.setIcon(menuIcon);
			}

			aboutItem.setEnabled(enableAboutMenuItem);
		}

		// The app may supply <package>.utils.MenuUtil with a static buildMenu; the three-argument
		// form is used only when a menu id was passed in the intent.
		try {
			Class<?> cls = Class
					.forName(new StringBuilder().append(activity.getPackageName()).append(".utils.MenuUtil").toString());
			if (menuToInflate == 0) {
				Method methodBuildMenu = cls.getMethod("buildMenu", new Class[] { Menu.class,
						android.app.Activity.class });
				methodBuildMenu.invoke(null, new Object[] { menu, activity });
			} else {
				Method methodBuildMenu = cls.getMethod("buildMenu", new Class[] { Menu.class,
						android.app.Activity.class, int.class });
				methodBuildMenu.invoke(null, new Object[] { menu, activity, Integer.valueOf(menuToInflate) });
			}
		} catch (Exception e) {
			Log.d(TAG,
					"Impossible to build Options Menu of the About activity. " + e.getClass().getSimpleName() + ":"
							+ e.getMessage());
		}
		// Always true here, so the menu is shown even when nothing was added to it.
		return true;
	}

	/**
	 * Returns <code>true</code> if the device is a tablet.
	 *
	 * @param context
	 *            the context.
	 * @return whether device is tablet or not.
	 */
	public static boolean isTabletDevice(Context context) {
		return UiUtils.isTabletDevice(context);
	}

	private boolean sendAboutAnalytics(String metric) {
		boolean sent = false;
		try {
			// Analytics are loaded by reflection so this class works without the analytics module;
			// any failure yields false.
			Class<?> analyticsFacade = AboutCommons.class.getClassLoader().loadClass(
					"pt.sapo.android.sapokit.analytics.AboutAnalyticsFacade");
			Method sendAnalytics = analyticsFacade.getMethod("sendAboutMetric", ContextWrapper.class, String.class);
			// The facade method must be static and return a Boolean; a null result lands in the
			// catch and counts as not sent.
			sent = Boolean.class.cast(sendAnalytics.invoke(null, activity, metric)).booleanValue();
		} catch (Exception e) {
			// No-Op: analytics are optional.
		}
		return sent;
	}
}
