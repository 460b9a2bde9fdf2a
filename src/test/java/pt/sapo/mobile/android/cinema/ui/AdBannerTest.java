package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.sapokit.ads.BaseAdUpdateService;
import standin.Ads;

/**
 * The main screen asks the kit's ad service for a banner; the banner image from the ads
 * stand-in shows in the ad container, its impressions are reported, and a tap opens the banner's
 * target in the browser. The service restarted by the system, with no intent, just stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest extends WithStandIns {

	/**
	 * Runs once before the test so earlier pings are gone and the count of two below is this
	 * launch's alone.
	 */
	@BeforeClass
	public static void prepareStandIns() {
		Ads.clear();
	}

	@Test
	public void bannerShowsAndOpensItsTarget() throws Exception {
		// Saved districts skip the first-run district choice, so the launch lands on the main
		// screen. The list is comma-terminated, as FirstRunTest stores it.
		CinemaApp.setActiveLocationChoices("11,");
		MainFragmentActivity activity = Screens.launch();
		Application app = RuntimeEnvironment.getApplication();

		// Robolectric only records startService: the recorded start is handed to the service.
		Intent start = shadowOf(app).getNextStartedService();
		// The first recorded start must be the ad service's.
		assertEquals(BaseAdUpdateService.class.getName(), start.getComponent().getClassName());
		// Flags 0 and start id 1. The banner only loads once this command runs.
		Robolectric.buildService(BaseAdUpdateService.class, start).create().startCommand(0, 1);

		final LinearLayout container = (LinearLayout) activity.findViewById(R.id.iv_ad_container);
		// Exactly one child means a single banner was added.
		Screens.await("the banner", () -> container.getVisibility() == View.VISIBLE && container.getChildCount() == 1);
		ImageView banner = (ImageView) container.getChildAt(0);
		Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		assertEquals(320, image.getWidth());
		assertEquals(50, image.getHeight());
		// Both pings are awaited before their order is checked. The view ping carries an OAID that
		// changes per run, so only its prefix is compared.
		Screens.await("the impression pings", () -> Ads.pings().size() == 2);
		assertTrue(Ads.pings().get(0), Ads.pings().get(0).startsWith("/view?zone=cinema&OAID="));
		assertEquals("/impression?zone=cinema", Ads.pings().get(1));

		// Drains earlier recorded activity starts, so the next one read is the one the click
		// makes.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		banner.performClick();
		Intent target = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertTrue(target.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://" + Ads.HOST + "/click?zone=cinema", target.getDataString());

		// The system restarts a killed service with no intent: it starts without a banner to load.
		BaseAdUpdateService restarted = Robolectric.buildService(BaseAdUpdateService.class).create().get();
		// A start id different from the first, and a null intent, as after a restart by the
		// system.
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
