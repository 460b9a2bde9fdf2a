package pt.sapo.mobile.android.sapokit.ads;

/**
 * Supplies the ad configuration of the application.
 */
public interface IAdConfigurationBuilder {

	/**
	 * @return the configuration, or null when there is none
	 */
	IAdConfiguration getAdConfiguration();
}
