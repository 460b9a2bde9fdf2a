package pt.sapo.android.sapokit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;

/**
 * An activity's @Timestamp onCreate sends a page request event named after the activity; with the
 * broker out of reach the event's batch is kept to be sent later. A tracker's events carry their
 * list attributes and stop when the user opts out; a closed tracker registers nothing, and a kept
 * batch that can't be read is dropped.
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
		// create() alone runs onCreate. The event's content is the activity's simple class name.
		Robolectric.buildActivity(TimedActivity.class).create();
		Tracker tracker = SapoAnalytics.getInstance(app).getTracker(app.getString(R.string.sapokit_analytics_domain));

		String sent = sent(app, tracker, "TimedActivity");
		assertTrue(sent.contains("\"name\": \"page_request\""));
		assertTrue(sent.contains("\"content\": \"TimedActivity\""));
	}

	@Test
	public void eventsCarryTheirListsAndStopWhenTheUserOptsOut() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		SapoAnalytics analytics = SapoAnalytics.getInstance(app);
		// Each test uses its own domain, so their trackers' events stay apart.
		Tracker tracker = analytics.getTracker("lists.example");

		register(tracker, "Genres", "drama", "comedy");
		// The list attribute is sent as a JSON array inside a string value, so its quotes arrive
		// escaped.
		assertTrue(sent(app, tracker, "Genres").contains("\"genres\": \"[\\\"drama\\\", \\\"comedy\\\"]\""));

		analytics.enableAnalytics(false);
		// The finally block re-enables analytics, so a failure here does not leave the shared
		// SapoAnalytics instance opted out for the other tests.
		try {
			register(tracker, "OptedOut");
			tracker.dispatch();
		} finally {
			analytics.enableAnalytics(true);
		}
		register(tracker, "OptedIn");
		String sent = sent(app, tracker, "OptedIn");
		assertTrue(sent.contains("OptedIn"));
		assertFalse(sent.contains("OptedOut"));
	}

	@Test
	public void aClosedTrackerRegistersNothing() {
		Tracker tracker = SapoAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTracker("closed.example");
		tracker.close(false);

		// register reports false when the tracker is closed.
		assertFalse(new Tracker.Builder(tracker).addMetricAbsolute("page_view", 1.0).register(tracker));
	}

	@Test
	public void aKeptBatchThatCantBeReadIsDropped() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		FileOutputStream out = app.openFileOutput("AnalyticsFile1", Context.MODE_PRIVATE);
		// Content that is not Base64 makes the kept batch unreadable.
		out.write("not base64!".getBytes("UTF-8"));
		out.close();

		// An unreadable batch yields an empty string and its file is deleted, so it is not read
		// again.
		assertEquals("", UnsentBatches.take(app));
		assertFalse(new File(app.getFilesDir(), "AnalyticsFile1").exists());
	}

	/** Registers a page view in the given section, with the given genres as a list attribute. */
	private static void register(Tracker tracker, String section, String... genres) {
		new Tracker.Builder(tracker).addStringAttribute("section", section).addListAttribute("genres", genres)
				.addMetricAbsolute("page_view", 1.0).register(tracker);
	}
}
