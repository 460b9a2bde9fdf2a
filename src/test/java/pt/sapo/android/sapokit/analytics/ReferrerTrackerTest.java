package pt.sapo.android.sapokit.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.R;

/**
 * The install referrer broadcast sends its campaign and source as a campaign tracking action; with
 * the broker out of reach the action's batch is kept to be sent later.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackerTest extends UnsentBatches {

	@Test
	public void installReferrerIsSentAsACampaignAction() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast the install referrer receiver listens for; its "referrer" extra carries
		// the campaign as a query string.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		// utm_campaign comes out as sub_section and utm_source as action_detail, as the checks
		// below expect; utm_medium is not checked.
		referrer.putExtra("referrer", "utm_source=newsletter&utm_medium=email&utm_campaign=2015");

		// sendBroadcast only queues the delivery, so nothing has run until the main looper is
		// idled.
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();

		// The receiver's own dispatch and the storing of its action run on the tracker's two threads,
		// so the action may wait for a later dispatch.
		Tracker tracker = SapoAnalytics.getInstance(app).getTracker(app.getString(R.string.sapokit_analytics_domain));
		String sent = sent(app, tracker, "CampaignTracking");
		assertTrue(sent.contains("\"section\": \"CampaignTracking\""));
		assertTrue(sent.contains("\"sub_section\": \"2015\""));
		assertTrue(sent.contains("\"action_detail\": \"newsletter\""));
	}
}
