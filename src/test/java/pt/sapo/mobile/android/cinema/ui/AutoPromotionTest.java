package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.widget.ImageView;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.sapokit.ads.promotions.activities.AutoPromotionActivity;
import pt.sapo.mobile.android.sapokit.ads.promotions.application.IAutoPromotionApplication;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionStatus;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionHandler;
import pt.sapo.mobile.android.sapokit.ads.promotions.network.AutoPromotionWorker;
import standin.Promotions;

/**
 * Launches are counted until the capping threshold and show nothing; the next launch fetches a
 * promotion and its image from the promotions stand-in, and the launch after shows it in a dialog
 * whose buttons open the promotion's target or just close it. The dialog outlives a rotation
 * without being counted again, and a target no app opens just closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPromotionTest extends WithStandIns {

	@BeforeClass
	public static void prepareStandIns() {
		// Starts with no prints, so contains() and frequency() below see this test's alone.
		Promotions.clear();
	}

	@Test
	public void promotionShowsPastTheCappingThreshold() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		final Application app = RuntimeEnvironment.getApplication();
		// The application class must implement the kit's interface, or this cast fails.
		final IAutoPromotionApplication promotions = (IAutoPromotionApplication) app;
		// The prints below are sent through the worker, so launches start only once it reports
		// prepared.
		Screens.await("the promotion worker", () -> AutoPromotionWorker.isPrepared());

		// Below the threshold each launch is only counted.
		int threshold = app.getResources().getInteger(R.integer.service_auto_promotion_activation);
		// Inclusive bound. With a threshold of 3, launches 1 to 3 are counted with nothing shown,
		// the fourth fetches and the fifth shows.
		for (int launch = 1; launch <= threshold; launch++) {
			Screens.launch();
			final int counted = launch;
			// A copy of the loop variable is needed because the lambda only captures effectively
			// final locals.
			Screens.await("launch " + launch + " counted", () -> launches(app) == counted);
			assertNull(shadowOf(app).getNextStartedActivity());
		}

		// Past it, a launch fetches the promotion and its image, still showing nothing.
		Screens.launch();
		// SHOW is set after the fetch, yet this launch starts no activity; only the next one does.
		Screens.await("the promotion fetched", () -> promotions.getAutoPromotionBean().getAutoPromotionStatus() == AutoPromotionStatus.SHOW);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The next launch shows it.
		Screens.launch();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoPromotionActivity.class.getName(), shown.getComponent().getClassName());
		// Robolectric only records the start, so the dialog activity is built here from the
		// recorded intent.
		AutoPromotionActivity dialogActivity = Robolectric.buildActivity(AutoPromotionActivity.class, shown).setup().get();
		Screens.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Promotions.TITLE, shadowOf(dialog).getTitle().toString());
		assertEquals(Promotions.ACTION, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(app.getString(R.string.autopromotion_dialog_negative_button), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		Bitmap image = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_view_auto_promotion)).getDrawable()).getBitmap();
		assertEquals(320, image.getWidth());
		assertEquals(320, image.getHeight());
		// Derived from the promotion zone id and the analytics app name by the same rule the
		// promotions server uses.
		String bannerId = Promotions.bannerId(app.getString(R.string.service_auto_promotion_zone_id), app.getString(R.string.sapokit_analytics_app_name));
		Screens.await("the promotion's print", () -> Promotions.prints().contains("/view?bannerid=" + bannerId));

		// The positive button opens the target in the browser and closes the promotion.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		Intent target = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertTrue(target.hasCategory(Intent.CATEGORY_BROWSABLE));
		// The click URL carries the banner id and the app's package name.
		assertEquals("http://" + Promotions.HOST + "/click?bannerid=" + bannerId + "&appid=" + app.getPackageName(), target.getDataString());
		assertTrue(dialogActivity.isFinishing());

		// The negative button only closes it.
		dialogActivity = Robolectric.buildActivity(AutoPromotionActivity.class, shown).setup().get();
		Screens.settle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		assertTrue(dialogActivity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A promotion whose fields hash to an odd number, carried in the intent as the app does.
		String base = "http://" + Promotions.HOST;
		AutoPromotionBean bean = new AutoPromotionBean(Promotions.TITLE, base + Promotions.IMAGE_PATH + "?W=320&H=320&bannerid=promo",
				Promotions.ACTION, 0, base + "/view?bannerid=promo", "otherapp://open", "promo");
		// The cast picks putExtra's Parcelable overload.
		Intent intent = new Intent(app, AutoPromotionActivity.class).putExtra("AP", (Parcelable) bean);
		// The bean parcels into the extras without file descriptors.
		assertFalse(intent.hasFileDescriptors());

		ActivityController<AutoPromotionActivity> controller = Robolectric.buildActivity(AutoPromotionActivity.class, intent).setup();
		Screens.settle();
		Screens.await("the promotion's print", () -> Promotions.prints().contains("/view?bannerid=promo"));

		// Rotation keeps the dialog, and neither shows nor prints it again: the worker prints in
		// order, so once a later print has arrived a second one would have too.
		controller.recreate();
		Screens.settle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Pushed straight to the worker after the rotation. Any second print of the promotion
		// would have been queued before it.
		AutoPromotionWorker.sendPrintPromotionMessage(base + "/view?bannerid=after");
		Screens.await("the later print", () -> Promotions.prints().contains("/view?bannerid=after"));
		// Exactly one print despite the rebuild.
		assertEquals(1, Collections.frequency(Promotions.prints(), "/view?bannerid=promo"));

		// A target no installed app opens leaves the promotion closing as usual.
		shadowOf(app).checkActivities(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// controller.get() is the activity rebuilt by the rotation.
		assertTrue(controller.get().isFinishing());
	}

	/** The launches the capping rule has counted so far. */
	private static int launches(Context context) {
		// The kit's own counter; 0 before any launch is counted.
		return context.getSharedPreferences(AutoPromotionHandler.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getInt(AutoPromotionHandler.BUNDLE_KEY_SELF_CAPPING, 0);
	}
}
