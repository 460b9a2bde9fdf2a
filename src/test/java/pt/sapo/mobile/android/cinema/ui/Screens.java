package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.R;

/**
 * Drives the app's screens in tests: starts the launcher activity as Android does and runs the
 * main looper (with its clock, so animations settle) until a screen shows what is awaited.
 */
public final class Screens {

	private Screens() {
	}

	public static MainFragmentActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent from the package manager gives the activity the same start a
		// home-screen tap gives it.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, launcher).setup().get();
		settle();
		return activity;
	}

	/** Runs the looper for a moment, enough for transactions and drawer animations. */
	public static void settle() {
		// idleFor moves the looper's clock ahead by 500 ms and runs every task that falls due,
		// including animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens or closes the drawer and lets it settle. */
	public static void slideDrawer(MainFragmentActivity activity, boolean open) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		if (open) {
			drawer.openDrawer(Gravity.LEFT);
		} else {
			drawer.closeDrawer(Gravity.LEFT);
		}
		frames(activity);
	}

	/** The drawer slides while it is drawn, so the window is drawn frame by frame for a while. */
	public static void frames(MainFragmentActivity activity) {
		// A 1×1 canvas is enough, because drawing is needed only to drive the drawer's slide, not
		// to look at pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms cover about 960 ms of looper time.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
		settle();
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 20 s of wall time; on timeout the assertion fails with the awaited
		// description.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep lets background threads deliver network results between looper steps.
			Thread.sleep(20);
		}
	}

	public static Fragment content(MainFragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The text of the text view with the id under the parent. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the movie of the home's first box-office card, once the card has its data. */
	public static void openFirstBoxOfficeMovie(MainFragmentActivity activity) throws Exception {
		final ViewGroup cards = (ViewGroup) content(activity).getView().findViewById(R.id.top_box_row);
		// A card has its data once its info text is non-empty.
		await("the home's cards", () -> text(cards.getChildAt(0), R.id.info_text).length() > 0);
		cards.getChildAt(0).performClick();
		settle();
	}

	/** The texts of the shown text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank views add no "" entries.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
