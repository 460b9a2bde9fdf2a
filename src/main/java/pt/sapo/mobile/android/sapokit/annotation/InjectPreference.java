package pt.sapo.mobile.android.sapokit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Backs the annotated field by the default SharedPreferences entry named value() (see
 * InjectPreferences).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectPreference {

	/**
	 * Preference key. Changing it leaves values saved under the old key unread.
	 */
	String value();
}
