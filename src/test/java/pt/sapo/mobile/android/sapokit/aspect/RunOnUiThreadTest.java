/*
 * Each test builds an activity, calls one of its annotated methods on a new thread and joins it,
 * checks that the method's effects have not yet happened, then idles the main looper and checks
 * that they happened on the main thread. UiActivity records the thread show ran on;
 * ReloadingActivity's reload sets the content view and notifies its adapter, observed through a
 * DataSetObserver and the content view's parent.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.sapokit.annotation.Background;
import pt.sapo.mobile.android.sapokit.annotation.RunOnUiThread;

/**
 * An activity's @RunOnUiThread method called from another thread runs on the main thread, and so do
 * the adapter and setContentView calls of its @Background methods.
 */
@RunWith(RobolectricTestRunner.class)
public class RunOnUiThreadTest {

	public static class UiActivity extends Activity {
		/**
		 * Null until show runs, then the thread it ran on.
		 */
		Thread shownOn;

		@RunOnUiThread
		public void show() {
			shownOn = Thread.currentThread();
		}
	}

	public static class ReloadingActivity extends Activity {
		/**
		 * Created in onCreate, so both exist before any worker calls reload.
		 */
		ArrayAdapter<String> adapter;
		View content;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			content = new View(this);
		}

		@Background
		public void reload() {
			setContentView(content);
			adapter.notifyDataSetChanged();
		}
	}

	@Test
	public void callFromAWorkerRunsOnTheMainThread() throws InterruptedException {
		final UiActivity activity = Robolectric.buildActivity(UiActivity.class).setup().get();

		onAWorker(new Runnable() {
			@Override
			public void run() {
				activity.show();
			}
		});
		// The worker has already finished, so null means the body was queued, not run.
		assertNull(activity.shownOn);

		// Idling runs the queued call on the main looper's thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), activity.shownOn);
	}

	@Test
	public void adapterAndContentCallsOfABackgroundMethodRunOnTheMainThread() throws InterruptedException {
		final ReloadingActivity activity = Robolectric.buildActivity(ReloadingActivity.class).setup().get();
		// A one-element array, so the anonymous observer can write to it.
		final Thread[] notifiedOn = new Thread[1];
		activity.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifiedOn[0] = Thread.currentThread();
			}
		});

		onAWorker(new Runnable() {
			@Override
			public void run() {
				activity.reload();
			}
		});
		assertNull(notifiedOn[0]);
		// No parent yet: setContentView has not been applied to the activity.
		assertNull(activity.content.getParent());

		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), notifiedOn[0]);
		assertNotNull(activity.content.getParent());
	}

	/**
	 * join blocks until the worker ends, so the asserts see everything it did; an exception thrown
	 * on the worker does not reach the test thread.
	 */
	private static void onAWorker(Runnable call) throws InterruptedException {
		Thread worker = new Thread(call);
		worker.start();
		worker.join();
	}
}
