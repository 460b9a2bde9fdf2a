/*
 * Re-runs any method annotated with @RetryOnException when it throws. The around advice is bound
 * to that annotation, so its retries() and delay() values control how many attempts are made and
 * the pause between them. The single instance is built in the static initializer and returned by
 * aspectOf. Throwables leave the advice unchanged through the generic rethrow helper, so checked
 * exceptions are not wrapped.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;

import pt.sapo.mobile.android.sapokit.annotation.RetryOnException;

@ajcPrivileged
@Aspect
public class RetryHandler {

	/**
	 * Throws NoAspectBoundException carrying the saved cause when the static block failed to build
	 * the instance.
	 */
	public static RetryHandler aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_RetryHandler", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Matches execution of an annotated method of any return type and parameters in any package.
	 */
	@Pointcut(value = "execution(@pt.sapo.mobile.android.sapokit.annotation.RetryOnException * *..*(..))", argNames = "")
	void retry() {
	}

	// Aspect init
	public static RetryHandler ajc$perSingletonInstance = null;

	// Initialization failure cause (if present)
	private static java.lang.Throwable ajc$initFailureCause;
	static {
		try {
			ajc$postClinit();
		} catch (java.lang.Throwable __ex) {
			ajc$initFailureCause = __ex;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new RetryHandler();
	}

	// Runs the method up to annot.retries() times, sleeping annot.delay() between failed attempts;
	// the last attempt's exception propagates to the caller.
	@Around(value = "(retry() && @annotation(annot))", argNames = "annot,joinPoint")
	public Object aroundRetry(final RetryOnException annot, final ProceedingJoinPoint joinPoint) {
		try {
			// The loop makes retries() - 1 guarded attempts and the proceed after it makes the
			// last one, so retries() = 3 gives two caught failures and then a third attempt. With
			// retries() of 1 or less the loop is skipped and the method runs exactly once.
			for (int retryCounter = 0; retryCounter < annot.retries() - 1; retryCounter++) {
				try {
					return joinPoint.proceed();
				} catch (final Throwable t) {
					try {
						Thread.sleep(annot.delay());
					} catch (final Exception e2) {
					}
				}
			}

			// This final attempt is not caught by the loop, so its exception reaches the outer
			// handler.
			return joinPoint.proceed();
		} catch (final Throwable undeclared) {
			// The throw keyword satisfies the compiler; rethrow itself always throws, so nothing
			// is returned.
			throw RetryHandler.<RuntimeException>rethrow(undeclared);
		}
	}

	static Object ajc$around$pt_sapo_mobile_android_sapokit_aspect_RetryHandler$1$d8da858cproceed(RetryOnException annot, AroundClosure ajc$ac) throws Throwable {
		return ajc$ac.run(new Object[] { annot });
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased and unchecked, so the original throwable is thrown as it is,
		// with no wrapping.
		throw (T) thrown;
	}

}
