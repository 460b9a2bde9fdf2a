package pt.sapo.mobile.android.sapokit.ads.interstitials;

import android.content.Context;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

/**
 * Interstitial ads: the last interstitial answered by the ad service is kept in a preferences file
 * (PREFERENCES_FILE, one key per field), where the observer of the configuration's notification URI
 * reads it before showing the interstitial through AdCache.
 */
public class InterstitialsAds {

	private static final String TAG = "InterstitialsAds";

	/**
	 * The observer reads the interstitial from this file and these keys, so renaming any of them
	 * loses the stored interstitial.
	 */
	public static final String PREFERENCES_FILE = "InterstitialsAds";
	public static final String KEY_EXPIRES = "expires";
	public static final String KEY_VIEW_URL = "viewURL";
	public static final String KEY_EXT_VIEW_URL = "extViewURL";
	public static final String KEY_IMAGE_URL = "imageURL";
	public static final String KEY_TARGET_URL = "targetURL";

	/**
	 * What happens when the user taps a shown interstitial.
	 */
	public interface InterstitialsActions {
		void onClick();
	}

	/**
	 * Keeps the fields of an interstitial answer, replacing the previous one. The values are
	 * committed before returning, so an observer notified right after reads them.
	 */
	public static void storeInterstitialValues(Context context, String expires, String viewURL, String extViewURL,
			String imageURL, String targetURL) {
		Log.d(TAG, "storeInterstitialValues() - imageURL=" + imageURL + ", expires=" + expires);
		SharedPreferencesOperations preferences = SharedPreferencesOperations.getInstance(context, PREFERENCES_FILE);
		// Each field is a separate write. A reader running between them can see the previous and
		// the new interstitial mixed, so notify observers only after the last write.
		preferences.storeValue(KEY_EXPIRES, expires, true);
		preferences.storeValue(KEY_VIEW_URL, viewURL, true);
		preferences.storeValue(KEY_EXT_VIEW_URL, extViewURL, true);
		preferences.storeValue(KEY_IMAGE_URL, imageURL, true);
		preferences.storeValue(KEY_TARGET_URL, targetURL, true);
	}
}
