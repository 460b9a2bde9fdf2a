/*
 * Boots the app as the launcher would. It looks up the package's launch intent, loads the named
 * activity class by reflection and runs it through Robolectric's full setup while the StandIns
 * servers answer its requests. It then polls the decor view's visible TextViews until the list
 * stays the same for a second, prints them, and renders the decor view into a 1080×1920 bitmap
 * saved as a PNG named after the activity class. StandIns.stop sits in finally, so the servers are
 * shut even when launching or drawing throws.
 */
package pt.sapo.mobile.android.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

/**
 * The start (README): launches the app as Android does, from the manifest's application and its
 * launcher activity, against the stand-ins; prints the first screen's visible text and writes a
 * PNG of it to target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIns.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

			View root = activity.getWindow().getDecorView();
			// The screen has its data once its visible text stops changing for a second.
			List<String> texts = new ArrayList<String>();
			long stableSince = System.currentTimeMillis();
			// The loop ends at 15 seconds, or once the texts have been equal for 1000 ms; if they
			// settle at 3.2 s, the loop stops at about 4.2 s.
			for (long end = stableSince + 15000; System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1000;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				List<String> now = new ArrayList<String>();
				visibleTexts(root, now);
				// An empty list always counts as a change, so a screen still showing no text keeps
				// polling until the 15-second limit.
				if (!now.equals(texts) || now.isEmpty()) {
					texts = now;
					stableSince = System.currentTimeMillis();
				}
			}
			for (String text : texts) {
				System.out.println(text);
			}

			// Exact 1080 by 1920 measure specs and a matching layout give the decor view its size
			// before it is drawn into the bitmap of the same size.
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			File file = new File("target/screens/" + launcherClass.getSimpleName() + ".png");
			// mkdirs creates target/screens when it does not exist yet.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to " + file.getAbsolutePath());
		} finally {
			StandIns.stop();
		}
	}

	/**
	 * Walks depth first in child order, collecting non-empty TextView text. isShown is false for a
	 * view hidden itself or through any ancestor, so a hidden group's whole subtree is skipped.
	 */
	private static void visibleTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
