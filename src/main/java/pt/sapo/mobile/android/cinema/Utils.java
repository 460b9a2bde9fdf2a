package pt.sapo.mobile.android.cinema;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers shared by the data layer and the screens.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Appends the non-empty parts to the base URL, the first with "?" and the rest with "&". A base
	 * that already holds a query gets every part with "&", so a composed URL can be composed again.
	 */
	public static String composeRequest(String base, String... parts) {
		StringBuilder sb = new StringBuilder(base);

		boolean hasQuery = base.indexOf('?') >= 0;

		if (parts != null) {
			for (String part : parts) {
				if (part == null || part.length() == 0) {
					continue;
				}
				sb.append(hasQuery ? '&' : '?').append(part);
				hasQuery = true;
			}
		}

		return sb.toString();
	}

	public static boolean haveConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Midnight of the given day, in the device time zone.
	 */
	public static Date stripTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Thursday 00:00 of the cinema week (Thursday to Wednesday) holding the given date, e.g. any
	 * time on Tuesday gives the Thursday five days before.
	 */
	public static Date getCinemaWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(stripTime(date));
		int daysSinceThursday = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.THURSDAY + 7) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -daysSinceThursday);
		return calendar.getTime();
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	/**
	 * Puts the value with the Bundle method that matches its type.
	 */
	public static void putValueOnBundle(Bundle bundle, String key, Object value) {
		if (value == null) {
			bundle.putString(key, null);
		} else if (value instanceof String) {
			bundle.putString(key, (String) value);
		} else if (value instanceof Integer) {
			bundle.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			bundle.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			bundle.putBoolean(key, (Boolean) value);
		} else if (value instanceof Double) {
			bundle.putDouble(key, (Double) value);
		} else if (value instanceof Float) {
			bundle.putFloat(key, (Float) value);
		} else if (value instanceof Short) {
			bundle.putShort(key, (Short) value);
		} else if (value instanceof Byte) {
			bundle.putByte(key, (Byte) value);
		} else if (value instanceof Character) {
			bundle.putChar(key, (Character) value);
		} else if (value instanceof CharSequence) {
			bundle.putCharSequence(key, (CharSequence) value);
		} else if (value instanceof Bundle) {
			bundle.putBundle(key, (Bundle) value);
		} else if (value instanceof Parcelable) {
			bundle.putParcelable(key, (Parcelable) value);
		} else if (value instanceof Serializable) {
			bundle.putSerializable(key, (Serializable) value);
		} else {
			throw new IllegalArgumentException("Unsupported bundle value for key " + key + ": " + value.getClass());
		}
	}
}
