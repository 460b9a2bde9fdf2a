package pt.sapo.mobile.android.cinema;

/**
 * Version facts of the application, read by reflection by the kit (ApplicationVersionReflected and
 * the HTTP client configurations). Keep VERSION_NAME and VERSION_CODE equal to the manifest's.
 */
public class ApplicationVersion {

	/**
	 * Compile-time constants are copied into the classes that use them, so a change needs those
	 * classes rebuilt.
	 */
	public static final String VERSION_NAME = "1.0";

	public static final int JENKINS_BUILD_NUMBER = 1;

	public static final int VERSION_CODE = 1;

	/**
	 * A release build: crash reports are stored and sent.
	 */
	public static final boolean PRODUCTION_MODE = true;

	/**
	 * The user agent used when the application has not built one (package_versionName_versionCode).
	 */
	public static final String USER_AGENT = "pt.sapo.mobile.android.cinema_" + VERSION_NAME + "_" + VERSION_CODE;
}
