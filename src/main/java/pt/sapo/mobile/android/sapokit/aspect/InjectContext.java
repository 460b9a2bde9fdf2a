package pt.sapo.mobile.android.sapokit.aspect;

import android.app.Application;
import android.content.Context;

import org.aspectj.lang.NoAspectBoundException;

/**
 * Keeps the application Context for the aspects that inject framework objects (InjectSystemServices
 * reads it through the inline accessor below).
 *
 * The callers already hold the woven calls (AutoPromotionAdsApplication.onCreate runs the before
 * advice), so this is the plain form of the aspect class and is not weaved again.
 */
public class InjectContext {

	/**
	 * Returns the single instance created in the static initializer. It throws
	 * NoAspectBoundException if that initializer failed, carrying the original cause.
	 */
	public static InjectContext aspectOf() {
		// A null instance means the static initializer threw. The stored cause goes into the
		// exception so the first failure is not lost.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_InjectContext", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * The application context, set before the application's onCreate runs; null until then.
	 */
	Context context;

	/**
	 * Lets code outside this class read the package-private context field. It returns null until
	 * the application's onCreate has run.
	 */
	public static Context ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(InjectContext aspect_w) {
		return aspect_w.context;
	}

	/**
	 * Before advice of the application's onCreate: keeps the application's context. A later
	 * application (a new process or a new test) replaces the previous one.
	 */
	public void ajc$before$pt_sapo_mobile_android_sapokit_aspect_InjectContext$1$ea472134(Application application) {
		this.context = application.getApplicationContext();
	}

	// Aspect init
	public static InjectContext ajc$perSingletonInstance = null;

	// Initialization failure cause (if present)
	private static java.lang.Throwable ajc$initFailureCause;
	static {
		// Any Throwable is caught, so loading this class never fails. aspectOf reports the failure
		// later instead.
		try {
			ajc$postClinit();
		} catch (java.lang.Throwable __ex) {
			ajc$initFailureCause = __ex;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new InjectContext();
	}
}
