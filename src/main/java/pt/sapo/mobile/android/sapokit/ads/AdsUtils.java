package pt.sapo.mobile.android.sapokit.ads;

import android.content.ContextWrapper;
import android.text.TextUtils;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.notification.Utils;

/**
 * Static method for general usage (absolutely generic) SAPO Ads.
 * 
 */
public class AdsUtils {

	private static final String TAG = "Utils";
						
	private static final String URL_PARAM_DISABLE_IMPRESSION = "&imp=1";	
	private static final String URL_PARAM_SIZE = "&size=";
	private static final String URL_PARAM_CONNECTION = "&connection=";
	private static final String URL_PARAM_CONNECTION_VALUE_WIFI = "wifi";
	private static final String URL_PARAM_CONNECTION_VALUE_WAN = "wan";

	
	/**
	 * Checks url; if not empty it...
	 * <ul>
	 * <li>set OAID within url</li>
	 * <li>adds Banner size if not already added</li>
	 * <li>disables impression if not already requested</li>
	 * <li>adds the connection param ("wifi" or "wan") if not already added</li>
	 * </ul>
	 * 
	 * @param url
	 * @return a processed url
	 */
	public static String addAllParametersToUrl(final ContextWrapper context,
			String url, final int bannerWidth, final int bannerHeight) {
		// An empty URL is returned unchanged rather than as null, so callers must test with
		// TextUtils.isEmpty, not a null check.
		if (TextUtils.isEmpty(url)) {
			Log.e(TAG, "addAllParametersToUrl() - URL is empty");
		} else {
			// Add OAID
			url = Utils.addOaidParameterToUrl(context, url);
			// An empty result from adding the OAID becomes null, so the method returns either null
			// or a non-empty URL here.
			if (TextUtils.isEmpty(url)) {
				url = null;
			} else {
				// Add size param, if not already added
				if (!url.contains(URL_PARAM_SIZE) && bannerWidth > 0
						&& bannerHeight > 0) {
					url += URL_PARAM_SIZE + bannerWidth + "x" + bannerHeight;
				}
				// Disables impression call
				if (!url.contains(URL_PARAM_DISABLE_IMPRESSION)) {
					url += URL_PARAM_DISABLE_IMPRESSION;
				}
				// Set "connection=" param (if not set)
				if (!url.contains(URL_PARAM_CONNECTION)) {
					url += URL_PARAM_CONNECTION;
					if (NetworkUtilities.checkIfOnWifi(context)) {
						url += URL_PARAM_CONNECTION_VALUE_WIFI;
					} else {
						url += URL_PARAM_CONNECTION_VALUE_WAN;
					}
				}
			}
		}
		return url;
	}
}
