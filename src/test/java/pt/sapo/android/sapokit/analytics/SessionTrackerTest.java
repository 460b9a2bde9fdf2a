package pt.sapo.android.sapokit.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An analytics hit inside the current session stores the new last usage time, and so does a use
 * half a minute after the stored time however close the uses before it came.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

	@Test
	public void hitInsideTheSessionStoresTheLastUsage() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// A minute back, so any time the hit stores can be told apart from this one.
		long minuteAgo = System.currentTimeMillis() - 60000;
		SharedPreferences values = lastUsageStoredAt(minuteAgo);

		app.sendBroadcast(new Intent("pt.sapo.android.sapokit.analytics.ANALYTICS_HIT"));
		shadowOf(Looper.getMainLooper()).idle();

		// The hit may store its time after idle returns, so this polls the value for up to ten
		// seconds instead of sleeping a fixed time.
		for (long end = System.currentTimeMillis() + 10000; values.getLong("LastTimestamp", 0) == minuteAgo
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		// A stored time at least a minute past the old one is now or later: the hit wrote it.
		assertTrue(values.getLong("LastTimestamp", 0) >= minuteAgo + 60000);
	}

	@Test
	public void usesLessThanHalfAMinuteApartStoreTheLastUsageHalfAMinuteAfterTheStoredOne() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// 29 seconds back. The first use falls inside half a minute of it, and the second, 1.5 s
		// later, lands about 30.5 s past it.
		long stored = System.currentTimeMillis() - 29000;
		SharedPreferences values = lastUsageStoredAt(stored);

		SessionTracker.updateLastUsage(app);
		Thread.sleep(1500);
		SessionTracker.updateLastUsage(app);

		assertTrue(values.getLong("LastTimestamp", 0) >= stored + 30000);
	}

	/** The analytics values, with the last usage stored at the given time. */
	private static SharedPreferences lastUsageStoredAt(long timestamp) {
		SharedPreferences values = RuntimeEnvironment.getApplication().getSharedPreferences(SessionTracker.SHARED_PREFERENCES_ANALYTICS,
				Context.MODE_PRIVATE);
		// commit writes at once, so the value is in place before the test triggers anything.
		values.edit().putLong("LastTimestamp", timestamp).commit();
		return values;
	}
}
