package pt.sapo.mobile.android.sapokit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the annotated method again when it throws, up to retries() calls in all, waiting delay()
 * milliseconds after each failure (see RetryHandler).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RetryOnException {

	/**
	 * This counts total calls, not extra attempts. The default 3 means one call plus at most two
	 * retries.
	 */
	int retries() default 3;

	long delay() default 1000L;
}
