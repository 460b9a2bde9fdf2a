package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device class checks from the screen configuration.
 */
public final class UiUtils {

	/**
	 * Smallest width, in dp, from which a device counts as a tablet.
	 */
	private static final int TABLET_SMALLEST_WIDTH_DP = 600;

	/**
	 * Smallest width, in dp, of a 10" tablet; tablets below it are 7" ones.
	 */
	private static final int LARGE_TABLET_SMALLEST_WIDTH_DP = 720;

	private UiUtils() {
	}

	/**
	 * A large or extra large screen, or a smallest width of at least 600dp.
	 */
	public static boolean isTabletDevice(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		// The mask keeps only the size bits of screenLayout. XLARGE is above LARGE, so both count.
		int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		}
		int smallestWidth = configuration.smallestScreenWidthDp;
		// Example: a smallest width of 600dp is a tablet, 599dp is not.
		return smallestWidth != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED
				&& smallestWidth >= TABLET_SMALLEST_WIDTH_DP;
	}

	/**
	 * A tablet whose smallest width is below 720dp; without that value, a large (not extra
	 * large) screen.
	 */
	public static boolean is7InchTablet(Context context) {
		if (!isTabletDevice(context)) {
			return false;
		}
		Configuration configuration = context.getResources().getConfiguration();
		int smallestWidth = configuration.smallestScreenWidthDp;
		if (smallestWidth != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
			// Example: 600dp to 719dp is a 7" tablet, while 720dp and above is not.
			return smallestWidth < LARGE_TABLET_SMALLEST_WIDTH_DP;
		}
		// Only large or extra large screens get here, since isTabletDevice passed. Large counts as
		// 7", extra large does not.
		return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
