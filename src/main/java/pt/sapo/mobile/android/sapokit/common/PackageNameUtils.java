package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;

/**
 * Package name of the running application, whatever kind of context is at hand.
 */
public final class PackageNameUtils {

	private PackageNameUtils() {
	}

	public static String getPackageName(Context context) {
		Context applicationContext = context.getApplicationContext();
		// Falls back to the given context when it has no application context. A null context
		// throws NullPointerException above.
		if (applicationContext != null) {
			return applicationContext.getPackageName();
		}
		return context.getPackageName();
	}
}
