/*
 * A single test walks the interstitial flow end to end. Two AdCache instances are built from
 * IAdConfiguration objects that differ in unique id and query; start() runs
 * InterstitialsUpdateService for each, and the test waits for a change on the notification URI
 * before reading the stored URLs and downloading the image. It then builds a page by hand with a
 * banner container and a hidden root holding an AdLinearLayout created from an attribute set, and
 * shows the bitmap in an InterstitialPopupWindow and through showSplashAd. Lists record URI
 * changes, taps and parental checks across all the steps.
 */
package pt.sapo.mobile.android.sapokit.ads.interstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.Screens;
import pt.sapo.mobile.android.sapokit.ads.AdCache;
import pt.sapo.mobile.android.sapokit.ads.IAdConfiguration;
import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.ads.component.AdLinearLayout;
import pt.sapo.mobile.android.sapokit.ads.interstitials.InterstitialsAds.InterstitialsActions;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfigurationV2;
import pt.sapo.mobile.android.sapokit.http.IHttpClientConfiguration;
import standin.Ads;

/**
 * The interstitial service fetches the ad server's interstitial, keeps it and notifies the
 * configuration's URI; AdCache shows it in a popup and in an activity's own layout. An
 * AdLinearLayout declared with its attributes inflates and applies them (parental_control routes
 * the interstitial's tap).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest extends WithStandIns {

	/**
	 * Prefix of every URL built by configuration() and of the stored URLs compared below.
	 */
	private static final String HOST = "http://" + Ads.HOST;

	/** An activity whose parental check (named by the container's parental_control) lets the tap through. */
	public static class SplashActivity extends Activity {
		/**
		 * One entry for each call of askParent, the method the container's parental_control
		 * attribute names.
		 */
		final List<String> asked = new ArrayList<String>();

		/**
		 * Records the check, then lets the tap through by running the given actions.
		 */
		public void askParent(InterstitialsActions actions) {
			asked.add("askParent");
			actions.onClick();
		}
	}

	@BeforeClass
	public static void prepareStandIns() {
		Ads.clear();
	}

	@Test
	public void interstitialIsFetchedStoredAndShown() throws Exception {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Declared in the manifest (Robolectric only records startService, it would not check).
		assertFalse(activity.getPackageManager().getServiceInfo(new ComponentName(activity, InterstitialsUpdateService.class), 0).exported);
		// The dummy configuration has id 7 and an empty zone query; the real one has id 8 and zone
		// splash.
		AdCache dummy = AdCache.getInstance(activity, configuration(activity, 7, "?zone="));
		AdCache cache = AdCache.getInstance(activity, configuration(activity, 8, "?zone=splash"));
		final List<Uri> changes = new ArrayList<Uri>();
		// Both configurations return the same notification URI, so a change from either would
		// arrive here; a single change therefore shows the dummy answer sent none.
		activity.getContentResolver().registerContentObserver(Uri.parse(cache.getAdConfiguration().getNotificationURI()),
				false, new ContentObserver(new Handler(Looper.getMainLooper())) {
					@Override
					public void onChange(boolean selfChange, Uri uri) {
						changes.add(uri);
					}
				});

		// The server's dummy answer (the 1x1 image) comes first and is ignored: one change only.
		start(activity, dummy);
		// Each start hands the service only the unique id of an AdCache built above.
		start(activity, cache);
		Screens.await("the interstitial", () -> changes.size() == 1);
		SharedPreferences stored = activity.getSharedPreferences(InterstitialsAds.PREFERENCES_FILE, Context.MODE_PRIVATE);
		String image = stored.getString(InterstitialsAds.KEY_IMAGE_URL, null);
		assertEquals(HOST + "/image?W=480&H=800&zone=splash", image);
		String view = stored.getString(InterstitialsAds.KEY_VIEW_URL, null);
		// The view URL carries an OAID value that is not fixed, so only its prefix is checked; the
		// message argument shows the actual URL on failure.
		assertTrue(view, view.startsWith(HOST + "/view?zone=splash&OAID="));
		assertEquals(HOST + "/impression?zone=splash", stored.getString(InterstitialsAds.KEY_EXT_VIEW_URL, null));
		assertEquals(HOST + "/click?zone=splash", stored.getString(InterstitialsAds.KEY_TARGET_URL, null));
		Bitmap bitmap;
		// Downloads the stored image from the Ads host; try-with-resources closes the stream even
		// if decoding fails.
		try (InputStream in = new URL(image).openStream()) {
			bitmap = BitmapFactory.decodeStream(in);
		}

		// The activity's own layout: its banner container (whose flags the kit reads, as for any
		// activity with a banner) and the interstitial root holding a container declared with its
		// attributes.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.transparent, "true")
				.addAttribute(R.attr.temporal, "true").addAttribute(R.attr.temporal_value_in_seconds, "9")
				.addAttribute(R.attr.hideable, "true").addAttribute(R.attr.clickable, "true")
				.addAttribute(R.attr.allow_background, "true").addAttribute(R.attr.allow_open_browser, "false")
				.addAttribute(R.attr.parental_control, "askParent").build();
		// A null prefix makes createView use the full class name, and the attribute set reaches
		// the AdLinearLayout constructor.
		AdLinearLayout full = (AdLinearLayout) LayoutInflater.from(activity).createView(activity,
				AdLinearLayout.class.getName(), null, attrs);
		// Every flag was set to true except allow_open_browser, which is false.
		assertTrue(full.isTransparent() && full.isTemporal() && full.isHideableFlag() && full.isClickable()
				&& full.allowBackground() && !full.allowOpenBrowser());
		assertEquals(9, full.getTemporalValueInSeconds());
		assertEquals("askParent", full.getParentalControl());
		full.setId(R.id.iv_ad_full_container);
		RelativeLayout root = new RelativeLayout(activity);
		root.setId(R.id.iv_ad_full_root);
		// The root starts hidden, so showSplashAd making it visible can be seen further down.
		root.setVisibility(View.GONE);
		root.addView(full);
		// Null attributes leave the banner container with its default flags.
		AdLinearLayout banner = new AdLinearLayout(activity, null);
		banner.setId(R.id.iv_ad_container);
		LinearLayout page = new LinearLayout(activity);
		page.addView(banner);
		page.addView(root);
		activity.setContentView(page);
		cache.buildContentObserver(activity);

		// The popup holds the ad and pings the impressions; a tap runs the actions.
		final List<String> taps = new ArrayList<String>();
		// Every tap that reaches the actions appends "onClick".
		InterstitialsActions actions = () -> taps.add("onClick");
		InterstitialPopupWindow popup = new InterstitialPopupWindow(activity);
		// The view URL and the impression URL are the two addresses the popup requests when it
		// shows.
		cache.showPopUpAd(activity, null, page, popup, bitmap, actions, view, HOST + "/impression?zone=splash");
		assertTrue(popup.isShowing());
		assertEquals(View.VISIBLE, popup.getRoot().findViewById(R.id.ad_interstitial_popup).getVisibility());
		ImageView shown = (ImageView) ((AdLinearLayout) popup.getRoot().findViewById(R.id.iv_ad_full_container)).getChildAt(0);
		assertSame(bitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		// Ads keeps each request's path without the host, which is why the view URL is cut with
		// substring below.
		Screens.await("the impression pings", () -> Ads.pings().size() == 2);
		assertTrue(Ads.pings().contains(view.substring(HOST.length())));
		shown.performClick();
		// The popup's tap runs the actions directly: askParent is not called here, because asked
		// ends up with only the splash tap's entry.
		assertEquals("[onClick]", taps.toString());

		// The splash puts the ad in the activity's own layout; its container's parental_control
		// names the activity's check, which the tap goes through.
		cache.showSplashAd(activity, full, bitmap, actions);
		assertEquals(View.VISIBLE, root.getVisibility());
		assertEquals(1, full.getChildCount());
		full.getChildAt(0).performClick();
		assertEquals("[askParent]", activity.asked.toString());
		// Two taps in all: the popup's, and the splash's after askParent let it through.
		assertEquals("[onClick, onClick]", taps.toString());
		// Still one change: showing the ad in the popup and in the splash layout recorded no
		// further notification.
		assertEquals(1, changes.size());
	}

	private static void start(Activity activity, AdCache cache) {
		Intent intent = new Intent(activity, InterstitialsUpdateService.class)
				.putExtra(InterstitialsUpdateService.EXTRA_CONFIGURATION_UNIQUE_ID, cache.getAdConfiguration().uniqueId());
		// The service's onCreate and onStartCommand are run directly, since starting it through
		// the activity would only be recorded.
		Robolectric.buildService(InterstitialsUpdateService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * The ad URL is HOST plus /interstitial plus the query; the notification URI depends only on
	 * the package, so every configuration from this method shares one URI.
	 */
	private static IAdConfiguration configuration(final Context context, final int id, final String query) {
		return new IAdConfiguration() {
			public int uniqueId() { return id; }
			public boolean enableTrafficStatsIfPossible() { return false; }
			public String getURL() { return HOST + "/interstitial" + query; }
			public int getBannerWidth() { return 0; }
			public int getBannerHeight() { return 0; }
			public String getNotificationURI() { return "content://" + context.getPackageName() + ".ads/interstitial"; }
			public IHttpClientConfiguration getHttpClientConfiguration() { return HttpClientConfigurationV2.getInstance(context); }
		};
	}
}
