package pt.sapo.mobile.android.sapokit.aspect;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.sapokit.annotation.RunOnUiThread;

/**
 * An activity's @RunOnUiThread method called from another thread runs on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RunOnUiThreadTest {

	public static class UiActivity extends Activity {
		Thread shownOn;

		@RunOnUiThread
		public void show() {
			shownOn = Thread.currentThread();
		}
	}

	@Test
	public void callFromAWorkerRunsOnTheMainThread() throws InterruptedException {
		final UiActivity activity = Robolectric.buildActivity(UiActivity.class).setup().get();

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				activity.show();
			}
		});
		worker.start();
		worker.join();
		assertNull(activity.shownOn);

		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), activity.shownOn);
	}
}
