package pt.sapo.mobile.android.sapokit.about.interfaces;

/**
 * Implemented by the activity hosting the about page: told when the page starts and stops loading.
 */
public interface AboutFragmentInterface {

	/**
	 * Called when the page starts loading; stopLoading is called when it ends.
	 */
	void startLoading();

	void stopLoading();
}
