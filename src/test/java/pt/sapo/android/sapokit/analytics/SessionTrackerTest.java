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
 * An analytics hit inside the current session stores the new last usage time.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

	@Test
	public void hitInsideTheSessionStoresTheLastUsage() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences values = app.getSharedPreferences(SessionTracker.SHARED_PREFERENCES_ANALYTICS, Context.MODE_PRIVATE);
		long minuteAgo = System.currentTimeMillis() - 60000;
		values.edit().putLong("LastTimestamp", minuteAgo).commit();

		app.sendBroadcast(new Intent("pt.sapo.android.sapokit.analytics.ANALYTICS_HIT"));
		shadowOf(Looper.getMainLooper()).idle();

		for (long end = System.currentTimeMillis() + 10000; values.getLong("LastTimestamp", 0) == minuteAgo
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue(values.getLong("LastTimestamp", 0) >= minuteAgo + 60000);
	}
}
