/*
 * Calls the main thread's installed uncaught-exception handler directly, so no exception is
 * actually thrown on that thread, and then checks through ReadAndWriteErrorNotification that
 * exactly one error, carrying the same message, was stored in a store that started empty.
 */
package pt.sapo.mobile.android.sapokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.sapokit.errorNotification.ReadAndWriteErrorNotification;

/**
 * The application started from the manifest stores an uncaught exception of the main thread as a
 * crash report.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtExceptionOnTheMainThreadIsStored() {
		Application app = RuntimeEnvironment.getApplication();
		// The store must start empty, so that the count of one below belongs to this call alone.
		assertFalse(ReadAndWriteErrorNotification.hasErrors(app));

		// The main looper's thread is the thread whose handler the application set up.
		Thread main = Looper.getMainLooper().getThread();
		main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("crash on the main thread"));

		assertTrue(ReadAndWriteErrorNotification.hasErrors(app));
		assertEquals(1, ReadAndWriteErrorNotification.getAllErrors(app).size());
		assertTrue(ReadAndWriteErrorNotification.getAllErrors(app).get(0).getMessage().equals("crash on the main thread"));
	}
}
