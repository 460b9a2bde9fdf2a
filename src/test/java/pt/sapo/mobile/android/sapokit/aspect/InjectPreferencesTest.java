/*
 * A plain Settings object's annotated fields are tied to the default SharedPreferences in both
 * directions: assigning a field writes the preference, and a committed preference change shows on
 * the next read of the field. The test itself copies no value between them, so both asserts depend
 * on the field accesses being intercepted.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.sapokit.annotation.InjectPreference;

/**
 * A field carrying @InjectPreference is backed by the default preferences under the annotation's key.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectPreferencesTest {

	static class Settings {
		@InjectPreference("test_name")
		String name;

		@InjectPreference("test_count")
		long count;
	}

	@Test
	public void fieldReadsAndWritesTheDefaultPreferences() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		Settings settings = new Settings();

		settings.name = "written through the field";
		// The value was only assigned to the field, yet it is read back through the preferences.
		assertEquals("written through the field", preferences.getString("test_name", null));

		// commit writes synchronously, so the change is in place before the field is read.
		preferences.edit().putLong("test_count", 42L).commit();
		// count was never assigned; its value can only come from the preference.
		assertEquals(42L, settings.count);
	}
}
