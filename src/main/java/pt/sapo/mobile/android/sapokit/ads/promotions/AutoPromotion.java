package pt.sapo.mobile.android.sapokit.ads.promotions;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import java.util.Set;

import pt.sapo.android.sapokit.analytics.Log;
import pt.sapo.mobile.android.sapokit.ads.promotions.activities.AutoPromotionActivity;
import pt.sapo.mobile.android.sapokit.ads.promotions.application.IAutoPromotionApplication;
import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

/**
 * Main class used as a facade through the SapoKit
 * 
 */
public class AutoPromotion {

	public static final String AUTO_PROMOTION_TAG_PREFIX = "AutoPromotion_";
	private static final String TAG = AutoPromotion.class.getSimpleName();

	/**
	 * <p>
	 * Launches the native Autopromotion Dialog
	 * </p>
	 * 
	 * <p>
	 * Nothing is shown when no connection is available or when the smaller side of the screen
	 * is 300px or less. The Application has to implement IAutoPromotionApplication.
	 * </p>
	 * 
	 * @param activity Mandatory. The current (main) Activity, used to start the Autopromotion (native) dialog. 
	 */
	public static void launchAutoPromotionActivity(Activity activity) {
		Log.d(TAG, "launchAutoPromotionActivity() - Start");

		// Don't show autopromotion if no connection is available. 
		if (!NetworkUtilities.isConnectionAvailable(activity)) {
			Log.d(TAG, "launchAutoPromotionActivity() - No connection available. Exiting.");
			return;
		}

		// smallerSize is cached on the bean class after the first measurement; a value of 0 or
		// less means it has not been measured yet (or there was no activity), so it is computed
		// once here and reused on later launches.
		if (AutoPromotionBean.smallerSize <= 0) {
			AutoPromotionBean.smallerSize = AutoPromotionUtils.getAutoSmallerSize(activity);
		}

		// Don't show unless the smaller screen side is above 300px
		if (AutoPromotionBean.smallerSize <= 300) {
			Log.d(TAG, "launchAutoPromotionActivity() - Smaller screen size is " + AutoPromotionBean.smallerSize + " (less than 300px). Exiting.");
			return;
		}

		try {
			
			// Throws IllegalAccessException when the Application does not implement
			// IAutoPromotionApplication; the catch below turns that into a warning, so nothing is
			// shown.
			IAutoPromotionApplication autoPromotionApplication = getAutoPromotionApplication(activity);
			// A true result means this is the first call since markAutoPromotionApplicationLaunch,
			// so the cold-launch path is used; otherwise the resume path decides. Either path may
			// return null to skip showing.
			if (autoPromotionApplication.consumeEventApplicationLaunch()) {
				AutoPromotionBean autoPromotionBean = autoPromotionApplication.enteringAppLaunch(activity);
				if (autoPromotionBean != null) {
					Log.d(TAG, "launchAutoPromotionActivity() - Starting AutoPromotionActivity");
					
					Intent intent = new Intent(activity.getApplicationContext(), AutoPromotionActivity.class);
					// The bean travels as a Parcelable extra under the key "AP";
					// AutoPromotionActivity and its dialog fragment read it back with the same
					// key.
					intent.putExtra("AP", (Parcelable) autoPromotionBean);
					activity.startActivity(intent);
				} else {					
					Log.w(TAG, "launchAutoPromotionActivity() - autoPromotionBean is null");
				}
			} else {
				AutoPromotionBean autoPromotionBean = autoPromotionApplication.resumingAppLaunch(activity);
				if (autoPromotionBean != null) {
					Log.d(TAG, "launchAutoPromotionActivity() - Starting AutoPromotionActivity");
					
					Intent intent = new Intent(activity.getApplicationContext(), AutoPromotionActivity.class);
					intent.putExtra("AP", (Parcelable) autoPromotionBean);
					activity.startActivity(intent);
				} else {					
					Log.w(TAG, "launchAutoPromotionActivity() - autoPromotionBean is null");
				}
			}
		} catch (IllegalAccessException e) {
			Log.w(TAG, "launchAutoPromotionActivity() - IllegalAccessException");
		}
	}
	
	/**
	 * Never returns null: a null activity, a null Application or one not implementing
	 * IAutoPromotionApplication all end in the exception.
	 */
	private static IAutoPromotionApplication getAutoPromotionApplication(Activity activity) throws IllegalAccessException {
		if (activity != null) {
			Application application = activity.getApplication();
			if (application != null && application instanceof IAutoPromotionApplication) {
				return (IAutoPromotionApplication) application;
			}
		}
		throw new IllegalAccessException("No AutoPromotionAccess within Activity: " + activity);
	}
	
	/**
	 * Marks the current activity, so that it can trigger Autopromotion on next views.
	 * Activity has to be the one launched from the Android Launcher
	 * 
	 * @param activity Mandatory. The entrance Activity for the Application
	 */
	public static void markAutoPromotionApplicationLaunch(Activity activity) {
		// Only an activity started by the launcher (ACTION_MAIN with CATEGORY_LAUNCHER) marks a
		// launch; a null intent, action or category set, or any other start, is silently ignored.
		if (activity != null) {
			Intent mainIntent = activity.getIntent();
			if (mainIntent != null) {
				String mainAction = mainIntent.getAction();
				if (mainAction != null && mainAction.equals(Intent.ACTION_MAIN)) {
					Set<String> categories = mainIntent.getCategories(); 
					if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
						try {
							IAutoPromotionApplication autoPromotionApplication = getAutoPromotionApplication(activity);
							
							// Measures the screen early so the later launch call can reuse the
							// cached value.
							if (AutoPromotionBean.smallerSize <= 0) {
								AutoPromotionBean.smallerSize = AutoPromotionUtils.getAutoSmallerSize(activity);
							}
							autoPromotionApplication.markApplicationLaunch();
						} catch (IllegalAccessException e) {}
					}
				}
			}
		}
	}
}
