package pt.sapo.mobile.android.sapokit.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed access to one private SharedPreferences file. Each store either commits synchronously
 * or applies asynchronously; reads see the new value at once in both cases. A stored value of
 * another type reads as the given default.
 */
public class SharedPreferencesOperations {

	private final SharedPreferences sharedPreferences;

	private SharedPreferencesOperations(Context context, String fileName) {
		this.sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Wraps the file of the application context; the framework already keeps one
	 * SharedPreferences object per file, so wrappers are cheap and never stale.
	 */
	public static SharedPreferencesOperations getInstance(Context context, String fileName) {
		Context applicationContext = context.getApplicationContext();
		// Falls back to the given context when it has no application context.
		return new SharedPreferencesOperations(applicationContext != null ? applicationContext : context, fileName);
	}

	/**
	 * commit writes before returning and reports whether the write succeeded. apply writes later
	 * and reports nothing, so true here only means the change was queued.
	 */
	private static boolean save(SharedPreferences.Editor editor, boolean commit) {
		if (commit) {
			return editor.commit();
		}
		editor.apply();
		return true;
	}

	public boolean storeValue(String key, String value, boolean commit) {
		// A null value removes the key.
		return save(sharedPreferences.edit().putString(key, value), commit);
	}

	public boolean storeValue(String key, boolean value, boolean commit) {
		return save(sharedPreferences.edit().putBoolean(key, value), commit);
	}

	public boolean storeValue(String key, int value, boolean commit) {
		return save(sharedPreferences.edit().putInt(key, value), commit);
	}

	public boolean storeValue(String key, long value, boolean commit) {
		return save(sharedPreferences.edit().putLong(key, value), commit);
	}

	/**
	 * The set is copied, so later changes to the caller's set do not touch the stored one.
	 */
	public boolean storeValue(String key, Set<String> value, boolean commit) {
		// A null set removes the key.
		Set<String> copy = value == null ? null : new HashSet<String>(value);
		return save(sharedPreferences.edit().putStringSet(key, copy), commit);
	}

	public String retrieveStringValue(String key, String defaultValue) {
		try {
			return sharedPreferences.getString(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	public boolean retrieveBooleanValue(String key, boolean defaultValue) {
		try {
			return sharedPreferences.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	public int retrieveIntegerValue(String key, int defaultValue) {
		try {
			return sharedPreferences.getInt(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * An int stored under the key is not widened: the cast fails, and it reads as the default.
	 */
	public long retrieveLongValue(String key, long defaultValue) {
		try {
			return sharedPreferences.getLong(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns a modifiable copy of the stored set, or defaultValue when the key is absent.
	 */
	public Set<String> retrieveStringSetValue(String key, Set<String> defaultValue) {
		try {
			// A null default lets an absent key be told apart, so the caller's own default is
			// returned uncopied.
			Set<String> value = sharedPreferences.getStringSet(key, null);
			// The set the framework returns must not be changed. The copy is what lets callers
			// change theirs.
			return value == null ? defaultValue : new HashSet<String>(value);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}
}
