package pt.sapo.mobile.android.sapokit.ads.promotions;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

import pt.sapo.mobile.android.sapokit.common.Log;

public class AutoPromotionUtils {
	
	private static final String TAG = AutoPromotion.AUTO_PROMOTION_TAG_PREFIX + AutoPromotionUtils.class.getSimpleName();
	
	/**
	 * Minimum gap between two launches, in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	private static final long AUTO_PROMOTIONS_APP_ANTI_FUCKUP_CAPPING = 5 * 60 * 1000; // 5 minutes

	
	/**
	 * Returns the promotion size as {width, height}, or null when the activity is null or the
	 * usable smaller side is under 300. Example: a smaller side of 720 gives {600, 500}; 480 gives
	 * {300, 250}; exactly 600 still gives {300, 250}.
	 */
	public static int[] getAutoPromotionFrame(Activity activity) {
		int[] frame = null;
		if (activity != null) {
			int margin = getAutoPromotionMargin(activity);
			int smallerSize = getAutoSmallerSize(activity);
			
			if ((smallerSize - margin) >= 300) {
				if ((smallerSize -margin) > 600) {
					frame = new int[] {600, 500};
				} else {
					frame = new int[] {300, 250};
				}
			}
		}
		return frame;
	}
	
	/**
	 * Margin subtracted from the screen size. Currently none.
	 * 
	 * @param activity
	 * @return size
	 */
	private static int getAutoPromotionMargin(Activity activity) {
		return 0;
	}
	
	/**
	 * Returns the smaller of the display width and height in pixels, minus the margin, or 0 for a
	 * null activity. Example: 1080x1920 gives 1080.
	 */
	public static int getAutoSmallerSize(Activity activity) {
		Log.v(TAG, "getAutoSmallerSize() - Start");
		int smallerSize = 0;
		if (activity == null) {
			return smallerSize;
		}
		
		int margin = getAutoPromotionMargin(activity);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		smallerSize = displayMetrics.widthPixels;
		if (displayMetrics.heightPixels < smallerSize) {
			smallerSize = displayMetrics.heightPixels;
		}
		
		smallerSize = smallerSize - margin;
		Log.v(TAG, "getAutoSmallerSize() - smallerSize=" + smallerSize);
		return smallerSize;
	}
	
	/**
	 * Returns the promotions url format (compatible with String.format() method), with placeholders
	 * for zoneid, appid, OAID, size and cpid.
	 * 
	 * @param activity - Activity from which you want to launch the Autopromotion
	 * @return Url format of promotions to be used by the SapoKit.
	 */
	public static String getAutoPromotionUrl(Activity activity) {
		// Placeholder order: 1 zoneid, 2 appid, 3 OAID, 4 size, 5 cpid; callers must pass
		// arguments in this order to String.format.
		return  "http://promotions.example/mobile.php?format=minijson&zoneid=%1$s&appid=%2$s&imp=1&language=pt-PT&OAID=%3$s&size=%4$s&cpid=%5$s";
	}
	
	// It is time only if no launch happened yet or more than 5 minutes passed since the last one
	public static boolean isTimeToLaunchAutoPromotion(long timestampAutoPromotion) {
		boolean isTime = true;

		long timestampCurrent = System.currentTimeMillis();
		
		// A timestamp of 0 means no previous launch. A delta of exactly 300000 ms is not enough;
		// it must be strictly greater.
		if (timestampAutoPromotion != 0) {
			long delta = timestampCurrent - timestampAutoPromotion;
			if (delta > AUTO_PROMOTIONS_APP_ANTI_FUCKUP_CAPPING) {
				isTime = true;
			} else {
				isTime = false;
			}
		}
		Log.d(TAG, "isTimeToLaunch() - isTime=" + isTime);
		return isTime;
	}
}
