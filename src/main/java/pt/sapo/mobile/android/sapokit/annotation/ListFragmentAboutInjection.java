package pt.sapo.mobile.android.sapokit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a list fragment's onCreateOptionsMenu: adds an About item to the options menu (see ListFragmentAboutInsertion), with these
 * settings passed to the About screen.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ListFragmentAboutInjection {

	/**
	 * All three flags default to true, so a bare annotation asks for the options menu with an
	 * enabled About item included.
	 */
	boolean buildOptionsMenu() default true;

	boolean includeAboutInOptionsMenu() default true;

	boolean enableAboutMenuItem() default true;

	/**
	 * Menu resource inflated in the About screen's options menu; 0 for none.
	 */
	int menuToInflateInAboutOptionsMenu() default 0;
}
