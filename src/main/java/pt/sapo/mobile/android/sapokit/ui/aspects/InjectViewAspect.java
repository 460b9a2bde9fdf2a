package pt.sapo.mobile.android.sapokit.ui.aspects;

import org.aspectj.lang.NoAspectBoundException;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * View injection after an activity's setContentView.
 *
 * The callers already hold the woven call (MainFragmentActivity.onCreate runs the after advice
 * around its setContentView), so this is the plain form of the aspect class and is not weaved
 * again.
 *
 * The kit defines no annotation that marks a field for view injection (its field annotations,
 * Inject and InjectPreference, are served by InjectSystemServices and InjectPreferences), so the
 * advice finds nothing to inject.
 */
public class InjectViewAspect {

	private static final String TAG = "InjectViewAspect";

	/**
	 * Returns the single instance created in the static initializer. It throws
	 * NoAspectBoundException if that initializer failed, carrying the original cause.
	 */
	public static InjectViewAspect aspectOf() {
		// Null only when the static initializer failed. The kept cause is passed on so the error
		// shows why.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_ui_aspects_InjectViewAspect", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * After advice of setContentView on the given activity: its views are in place, and no field of
	 * it is marked for view injection.
	 */
	public void ajc$after$pt_sapo_mobile_android_sapokit_ui_aspects_InjectViewAspect$1$4c01fecb(Object target) {
		// Logs only. The target is the activity whose setContentView has just returned.
		Log.v(TAG, "after setContentView() - " + target.getClass().getName() + ": no fields to inject");
	}

	// Aspect init
	public static InjectViewAspect ajc$perSingletonInstance = null;

	// Initialization failure cause (if present)
	private static java.lang.Throwable ajc$initFailureCause;
	static {
		// Creating the instance in a separate method lets any throwable be kept for aspectOf
		// instead of failing the class initialization.
		try {
			ajc$postClinit();
		} catch (java.lang.Throwable __ex) {
			ajc$initFailureCause = __ex;
		}
	}

	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new InjectViewAspect();
	}
}
