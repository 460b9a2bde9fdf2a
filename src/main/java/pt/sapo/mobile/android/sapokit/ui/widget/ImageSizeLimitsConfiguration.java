package pt.sapo.mobile.android.sapokit.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size limits for downloaded images: the larger side of the device's screen, in pixels, is the
 * largest size an image needs to be asked for.
 */
public class ImageSizeLimitsConfiguration {

	private static ImageSizeLimitsConfiguration instance;

	private final int largerSize;

	private ImageSizeLimitsConfiguration(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Taken once, when the single instance is built. A 1080x1920 screen gives 1920 in either
		// orientation.
		largerSize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	public static synchronized ImageSizeLimitsConfiguration getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an activity.
			instance = new ImageSizeLimitsConfiguration(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return the larger screen dimension, in pixels
	 */
	public int getLargerSize() {
		return largerSize;
	}
}
