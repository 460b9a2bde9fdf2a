package pt.sapo.mobile.android.sapokit.common;

import android.os.Build;

/**
 * Platform feature checks against the running SDK level.
 */
public final class VersionCodes {

	/**
	 * Android 2.2 (API 8) or later.
	 */
	public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

	/**
	 * Android 4.1 (API 16) or later.
	 */
	public static final boolean SUPPORTS_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

	/**
	 * There are no instances. The flags are fixed when the class loads, since the SDK level cannot
	 * change while the process runs.
	 */
	private VersionCodes() {
	}
}
