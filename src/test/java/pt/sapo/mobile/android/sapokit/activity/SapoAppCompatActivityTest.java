/*
 * Builds activities that extend SapoAppCompatActivity and implement IAdBanner on the content_frame
 * layout, then drives the ad flow by hand: serveBanner takes the recorded start of
 * BaseAdUpdateService and runs the service with it, while the test waits on the ad container. Two
 * calls to incrementCoversCount cross the rotation of 2. A subclass reports a different package
 * name from getApplicationContext, and then no service start is recorded and the container stays
 * empty. Ads is cleared once before the class's tests, not before each one.
 */
package pt.sapo.mobile.android.sapokit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.Screens;
import pt.sapo.mobile.android.sapokit.ads.BaseAdUpdateService;
import pt.sapo.mobile.android.sapokit.ads.IAdBanner;
import pt.sapo.mobile.android.sapokit.annotation.AdBanner;
import standin.Ads;

/**
 * A compat activity showing an ad banner by itself gets one on resume, from the ads stand-in, in its
 * ad container; its AdBanner rotation asks for a new banner every second counted cover. Without the
 * app's ad configuration it shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class SapoAppCompatActivityTest extends WithStandIns {

	/**
	 * Rotation 2: in the first test the first cover starts nothing and the second hides the banner
	 * and starts a new fetch.
	 */
	@AdBanner(rotation = 2)
	public static class BannerActivity extends SapoAppCompatActivity implements IAdBanner {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.content_frame);
		}
	}

	/** The same activity in an app that has no ad configuration class. */
	@AdBanner(rotation = 2)
	public static class UnconfiguredBannerActivity extends BannerActivity {
		@Override
		public Context getApplicationContext() {
			// Everything except getPackageName is passed through to the real application context.
			return new ContextWrapper(super.getApplicationContext()) {
				@Override
				public String getPackageName() {
					return "pt.example.noads";
				}
			};
		}
	}

	@BeforeClass
	public static void prepareStandIns() {
		Ads.clear();
	}

	@Test
	public void bannerOnResumeAndRotation() throws Exception {
		BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
		final LinearLayout container = (LinearLayout) activity.findViewById(R.id.iv_ad_container);
		// Setting up the activity (through resume) recorded a start of the ad service; serveBanner
		// runs it.
		serveBanner();
		// Polls until the container is visible and holds exactly one child, the banner's image
		// view.
		Screens.await("the banner", () -> container.getVisibility() == View.VISIBLE && container.getChildCount() == 1);
		assertEquals(320, ((BitmapDrawable) ((ImageView) container.getChildAt(0)).getDrawable()).getBitmap().getWidth());

		// Cover 1 of 2: no new start is recorded, since serveBanner already took the first one.
		activity.incrementCoversCount(1);
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
		// Cover 2 reaches the rotation: the container is hidden and a new start is recorded, which
		// serveBanner consumes below.
		activity.incrementCoversCount(1);
		assertEquals(View.GONE, container.getVisibility());
		serveBanner();
		Screens.await("the new banner", () -> container.getVisibility() == View.VISIBLE);
	}

	@Test
	public void noBannerWithoutAnAdConfiguration() {
		UnconfiguredBannerActivity activity = Robolectric.buildActivity(UnconfiguredBannerActivity.class).setup().get();
		// Two covers, the count that replaced the banner in the first test.
		activity.incrementCoversCount(1);
		activity.incrementCoversCount(1);
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.iv_ad_container)).getChildCount());
	}

	/** Robolectric only records startService: the recorded start is handed to the ad service. */
	private static void serveBanner() {
		// Takes and removes the oldest recorded start; if none was recorded, start is null and the
		// next line throws NullPointerException.
		Intent start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BaseAdUpdateService.class.getName(), start.getComponent().getClassName());
		// Runs onCreate and then onStartCommand with flags 0 and start id 1 on the test thread.
		Robolectric.buildService(BaseAdUpdateService.class, start).create().startCommand(0, 1);
	}
}
