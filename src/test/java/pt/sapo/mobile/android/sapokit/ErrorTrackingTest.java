package pt.sapo.mobile.android.sapokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.sapokit.errorNotification.GetAndSendErrorNotification;
import pt.sapo.mobile.android.sapokit.errorNotification.ReadAndWriteErrorNotification;
import standin.ErrorTracking;

/**
 * A stored crash report is posted to the error-tracking service when the application next starts,
 * its accented text intact, and the store is emptied.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorTrackingTest extends WithStandIns {

	@Test
	public void storedReportIsSentAndCleared() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GetAndSendErrorNotification.saveException(new IllegalStateException("falha na sessão"), app);
		// Cleared after saving, so the received list holds only what the next start sends.
		ErrorTracking.clear();

		// The next start of the application sends what the last run stored.
		app.onCreate();
		// Sending runs in the background: this polls for up to 10 s, running queued main-thread
		// tasks each round, until the store is empty.
		for (long end = System.currentTimeMillis() + 10000; ReadAndWriteErrorNotification.hasErrors(app)
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// Still holding the report means it was not sent before the deadline.
		assertFalse(ReadAndWriteErrorNotification.hasErrors(app));
		List<String> received = ErrorTracking.received();
		assertEquals(1, received.size());
		JSONObject report = new JSONObject(received.get(0));
		// The accented "ã" survives saving, sending and JSON parsing unchanged.
		assertEquals("falha na sessão", report.getString("message"));
		assertEquals(app.getPackageName(), report.getString("app"));
	}
}
