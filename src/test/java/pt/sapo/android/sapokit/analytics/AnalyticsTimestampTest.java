package pt.sapo.android.sapokit.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;

/**
 * An activity's @Timestamp onCreate sends a page request event named after the activity; with the
 * broker out of reach the event's batch is kept to be sent later.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTimestampTest extends UnsentBatches {

	public static class TimedActivity extends Activity {
		@Timestamp
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void onCreateSendsItsPageEvent() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(TimedActivity.class).create();
		Tracker tracker = SapoAnalytics.getInstance(app).getTracker(app.getString(R.string.sapokit_analytics_domain));

		String sent = "";
		for (long end = System.currentTimeMillis() + 10000; !sent.contains("TimedActivity") && System.currentTimeMillis() < end;) {
			tracker.dispatch();
			Thread.sleep(100);
			sent += UnsentBatches.take(app);
		}
		assertTrue(sent.contains("\"name\": \"page_request\""));
		assertTrue(sent.contains("\"content\": \"TimedActivity\""));
	}
}
