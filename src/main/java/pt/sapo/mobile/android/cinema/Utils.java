package pt.sapo.mobile.android.cinema;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.sapo.mobile.android.cinema.db.src_gen.Session;
import pt.sapo.mobile.android.cinema.ui.LocaleFragment;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.sapokit.common.UiUtils;

/**
 * Static helpers shared by the data layer and the screens.
 */
public final class Utils {

	/**
	 * Path that turns a video page URL (host plus trailer name) into the URL of its playable file.
	 */
	private static final String VIDEO_FILE_PATH = "/mov/1";

	/**
	 * Separator of the session times of one movie in one theater.
	 */
	private static final String SESSIONS_SEPARATOR = "  ";

	/**
	 * Separator of the district names in the drawer label.
	 */
	private static final String LOCATIONS_SEPARATOR = ", ";

	private Utils() {
	}

	/**
	 * Appends the non-empty parts to the base URL, the first with "?" and the rest with "&". A base
	 * that already holds a query gets every part with "&", so a composed URL can be composed again.
	 */
	public static String composeRequest(String base, String... parts) {
		// base must not be null, since the StringBuilder constructor throws on it.
		StringBuilder sb = new StringBuilder(base);

		boolean hasQuery = base.indexOf('?') >= 0;

		if (parts != null) {
			for (String part : parts) {
				if (part == null || part.length() == 0) {
					continue;
				}
				// Parts are appended as given, with no URL encoding.
				sb.append(hasQuery ? '&' : '?').append(part);
				hasQuery = true;
			}
		}

		return sb.toString();
	}

	public static boolean haveConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Midnight of the given day, in the device time zone.
	 */
	public static Date stripTime(Date date) {
		// Uses the device's default time zone and locale.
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
		// The +7 keeps the operand non-negative before %. Tuesday (3) gives (3 - 5 + 7) % 7 = 5,
		// and Thursday gives 0.
		int daysSinceThursday = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.THURSDAY + 7) % 7;
		// Going back across a month or year boundary moves the month or year as well.
		calendar.add(Calendar.DAY_OF_MONTH, -daysSinceThursday);
		return calendar.getTime();
	}

	public static File getExternalCacheDir(Context context) {
		// Null when external storage is not available.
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
			// A null value still creates the key, holding a null String.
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

	/**
	 * Density-independent pixels to pixels with the system display metrics, so it needs no context
	 * and can run in static initializers.
	 */
	public static int dipToPX(int dip) {
		final float density = Resources.getSystem().getDisplayMetrics().density;
		// The + 0.5 rounds to the nearest pixel, e.g. 3 dip at density 1.5 gives (int) 5.0 = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Height of the system status bar, 0 when the platform names none.
	 */
	public static int getStatusBarHeight(Resources resources) {
		int height = 0;
		// Looked up by name; 0 means the platform has no such dimension.
		final int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = resources.getDimensionPixelSize(resId);
		}
		return height;
	}

	/**
	 * Height of the activity's toolbar: the theme's action bar size plus, from API 19 on, the status
	 * bar height, since the window draws under a translucent status bar and the toolbar is padded by
	 * it.
	 */
	public static int getActionBarSize(Context context) {
		int size = 0;
		final TypedValue typedValue = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			size = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
		}
		// The status bar height is added only from API 19 (KITKAT) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			size += getStatusBarHeight(context.getResources());
		}
		return size;
	}

	public static boolean isPhone(Context context) {
		return !UiUtils.isTabletDevice(context);
	}

	/**
	 * Any orientation but landscape counts as portrait.
	 */
	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Whether the fragment shown in the content frame lets the action bar be hidden: its arguments
	 * ask for fullscreen, or for fullscreen in landscape while the screen is in landscape.
	 */
	public static boolean fragmentHidesActionBar(MainFragmentActivity activity) {
		boolean hides = false;
		final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// With no fragment, or one without arguments, the action bar stays.
		if (fragment != null && fragment.getArguments() != null) {
			final Bundle args = fragment.getArguments();
			final Resources resources = activity.getResources();
			// The argument keys are the texts of the fullscreen and fullscreen_landscape string
			// resources.
			hides = args.getBoolean(resources.getString(R.string.fullscreen), false)
					|| (!isPortrait(activity) && args.getBoolean(resources.getString(R.string.fullscreen_landscape), false));
		}
		return hides;
	}

	/**
	 * Names of the chosen districts, joined; with no saved choice, the "all districts" entry, as the
	 * picker shows it. With a paint and a positive width the text is ellipsized to that width.
	 */
	public static String getFormattedLocations(TextPaint paint, int width) {
		final Resources resources = CinemaApp.getAppResources();
		final String[] names = resources.getStringArray(R.array.Districts);
		// Districts and DistrictsId are matched by position, so both arrays must keep the same
		// length and order.
		final List<String> ids = Arrays.asList(resources.getStringArray(R.array.DistrictsId));
		final String choices = CinemaApp.getActiveLocationChoices();

		final StringBuilder sb = new StringBuilder();
		// With no saved choice, the first id is used. Ids missing from DistrictsId are skipped, so
		// the result can be empty.
		for (String id : (choices != null ? choices : ids.get(0)).split(LocaleFragment.LOCATION_SEPERATOR)) {
			final int position = ids.indexOf(id);
			if (position >= 0) {
				if (sb.length() > 0) {
					sb.append(LOCATIONS_SEPARATOR);
				}
				sb.append(names[position]);
			}
		}

		String text = sb.toString();
		if (paint != null && width > 0) {
			text = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END).toString();
		}
		return text;
	}

	/**
	 * The sessions' start times as "HH:mm", in list order. Read by index, so a lazy list loads (and
	 * closes) as it goes.
	 */
	public static String getFormattedSessions(List<Session> sessions) {
		// A new format for each call. Locale.US keeps the digits ASCII on any device.
		final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sessions.size(); ++i) {
			if (i > 0) {
				// For example, two sessions give "14:30  17:00".
				sb.append(SESSIONS_SEPARATOR);
			}
			sb.append(format.format(sessions.get(i).getTime()));
		}
		return sb.toString();
	}

	/**
	 * URL of the playable file of a video page URL (video host plus trailer name), e.g.
	 * "http://host/abc" gives "http://host/abc/mov/1".
	 */
	public static String getFormattedVideoUrl(String videoPageUrl) {
		String url = videoPageUrl;
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url + VIDEO_FILE_PATH;
	}

	/**
	 * Static map image centred on (and marking) the given point, of the given size in pixels.
	 */
	public static String getStaticMapsURL(Context context, String latitude, String longitude, int width, int height) {
		// The format arguments are, in order, latitude, longitude, width and height.
		return context.getString(R.string.static_maps_url, latitude, longitude, width, height);
	}

	/**
	 * First letter upper case and the rest lower case, e.g. "MEDIUM" gives "Medium".
	 */
	public static String capitalize(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		// Locale.US keeps case mapping apart from the device locale, e.g. Turkish dotted and
		// dotless i.
		return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1).toLowerCase(Locale.US);
	}

	/**
	 * Sets the alpha of every view under the given one that is not a group. Groups are only walked:
	 * their own alpha would multiply with their children's.
	 */
	public static void setAlphaRecursively(float alpha, View view) {
		// view must not be null: a null goes to the else branch and throws.
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				setAlphaRecursively(alpha, group.getChildAt(i));
			}
		} else {
			view.setAlpha(alpha);
		}
	}
}
