/*
 * Stages of an auto-promotion, from fetch through image download to display.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions.bean;

public enum AutoPromotionStatus {
	
	IGNORE,
	FETCH,
	BITMAP,
	FAIL_FETCH,
	FAIL_BITMAP,
	SHOW
}
