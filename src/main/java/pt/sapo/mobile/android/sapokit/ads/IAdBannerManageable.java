package pt.sapo.mobile.android.sapokit.ads;

/**
 * Marks an activity that decides itself when a banner is launched (launchAdBanner).
 */
public interface IAdBannerManageable {

	/**
	 * @return the URL of the ad service for this activity's banners
	 */
	String getAdUrl();
}
