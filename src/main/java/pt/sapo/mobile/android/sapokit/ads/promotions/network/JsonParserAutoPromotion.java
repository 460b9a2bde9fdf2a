package pt.sapo.mobile.android.sapokit.ads.promotions.network;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.ads.promotions.bean.AutoPromotionBean;

/**
 * Reads the promotion service's answer:
 * 
 * <pre>
 * {"ad":{"title":"...","action":"...","imageURL":"...","targetURL":"...","viewURL":"...",
 *        "bannerid":"...","TTL":"yyyy-MM-dd HH:mm:ss"}}
 * </pre>
 * 
 * TTL is the time the promotion ends, in the device's time zone, or "0" for a promotion that does not
 * end. An answer without an ad (no "ad" object, or an empty one) means there is no promotion to show.
 */
public class JsonParserAutoPromotion {

	private static final String TTL_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TTL_NO_END = "0";

	/**
	 * @return a bean in the BITMAP state (its image still to download), or an IGNORE bean when the
	 *         answer holds no ad
	 * @throws JSONException when the answer is not JSON, or the ad lacks imageURL or TTL
	 * @throws ParseException when the TTL is not a date of the expected format
	 */
	public static AutoPromotionBean parseAutoPromotion(String response) throws JSONException, ParseException {
		JSONObject jsonObject = new JSONObject(response);
		JSONObject ad = jsonObject.optJSONObject("ad");
		// An empty "ad" object is treated like a missing one and yields an IGNORE bean.
		if (ad == null || ad.length() == 0) {
			return new AutoPromotionBean();
		}

		// imageURL and TTL are required and throw JSONException when missing. The other fields are
		// optional and become null.
		String imageUrl = ad.getString("imageURL");
		String ttlString = ad.getString("TTL");
		long ttl;
		if (TTL_NO_END.equals(ttlString)) {
			// With Long.MAX_VALUE, any comparison with the current time finds the promotion still
			// running.
			ttl = Long.MAX_VALUE;
		} else {
			// A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
			// Locale.US fixes the digits, and the device's default time zone applies.
			ttl = new SimpleDateFormat(TTL_FORMAT, Locale.US).parse(ttlString).getTime();
		}

		return new AutoPromotionBean(ad.optString("title", null), imageUrl, ad.optString("action", null), ttl,
				ad.optString("viewURL", null), ad.optString("targetURL", null), ad.optString("bannerid", null));
	}
}
