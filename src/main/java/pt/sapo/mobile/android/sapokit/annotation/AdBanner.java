package pt.sapo.mobile.android.sapokit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ad banner settings of an activity, read by reflection when the activity is created.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdBanner {

	/**
	 * Rotation threshold of the ad cache; 0 keeps the cache's default.
	 */
	int rotation() default 0;
}
