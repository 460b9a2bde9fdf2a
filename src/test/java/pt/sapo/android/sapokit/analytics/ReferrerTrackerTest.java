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

/**
 * The install referrer broadcast sends its campaign and source as a campaign tracking action; with
 * the broker out of reach the action's batch is kept to be sent later.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackerTest extends UnsentBatches {

	@Test
	public void installReferrerIsSentAsACampaignAction() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		referrer.putExtra("referrer", "utm_source=newsletter&utm_medium=email&utm_campaign=2015");

		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();

		String sent = "";
		for (long end = System.currentTimeMillis() + 10000; !sent.contains("CampaignTracking") && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			sent += UnsentBatches.take(app);
		}
		assertTrue(sent.contains("\"section\": \"CampaignTracking\""));
		assertTrue(sent.contains("\"sub_section\": \"2015\""));
		assertTrue(sent.contains("\"action_detail\": \"newsletter\""));
	}
}
