package pt.sapo.mobile.android.sapokit.ads.promotions.activities;

import android.app.Activity;

/**
 * Callbacks the promotion dialog uses; A is the concrete activity type returned by
 * getCastedActivity.
 */
public interface AutoPromotionDialogActions<A extends Activity> {

	void doPositiveClick(String actionUrl, String bannerid, String appName);
	
	void doNegativeClick(String bannerid, String appName);
	
	void doDismiss();
	
	/**
	 * Receives the URL used to report that the promotion was shown.
	 */
	void doPrintPromotion(String printPromotionUrl);
	
	/**
	 * Get the typed Activity with which it was created.
	 * Implementers just return YourActivity.this
	 * 
	 * @return Desired implementation of the class that implements this interface
	 */
	A getCastedActivity();
}
