/*
 * Replaces each read of an @Inject field whose type is one of eight Android service types with a
 * value built at read time from the Context held by the InjectContext aspect. Each around advice
 * gets that context through InjectContext.aspectOf() and a static accessor. It then calls
 * getSystemService with the matching constant, or the PreferenceManager or LocalBroadcastManager
 * factory for those two types. No advice calls proceed, so the value stored in the field itself is
 * never returned. The single aspect instance is built in the static initializer and reached
 * through aspectOf, and the declared error rejects at build time any write to an @Inject field.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import org.aspectj.internal.lang.annotation.ajcDeclareEoW;
import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.AroundClosure;

import pt.sapo.mobile.android.sapokit.annotation.Inject;

// Supplies system services for fields annotated with @Inject, using the context held by InjectContext.
@ajcPrivileged
@Aspect
public class InjectSystemServices {

	/**
	 * Returns the instance created by the static block; if that construction threw, the saved
	 * cause travels inside the NoAspectBoundException so the caller can see why binding failed.
	 */
	public static InjectSystemServices aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets callers test for the instance without catching the exception aspectOf would throw.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * The advice methods below do not read this field; they take the Context from InjectContext
	 * instead.
	 */
	@Inject
	Context context;

	/**
	 * Static getter taking the aspect instance explicitly, so static helper methods can read the
	 * instance field.
	 */
	public static Context ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(InjectSystemServices aspect_w) {
		return aspect_w.context;
	}

	/**
	 * Static setter counterpart of the getter above, writing the field of the given aspect
	 * instance.
	 */
	public static void ajc$inlineAccessFieldSet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(InjectSystemServices aspect_w, Context ajc$aspectInlineFieldType) {
		aspect_w.context = ajc$aspectInlineFieldType;
	}

	// Writing to an injected field is a compile-time error
	@ajcDeclareEoW(isError = true, message = "Setting injected variables should not be needed", pointcut = "set(@pt.sapo.mobile.android.sapokit.annotation.Inject * *)")
	void ajc$declare_eow_1() {
	}

	// Aspect init
	public static InjectSystemServices ajc$perSingletonInstance = null;

	// Initialization failure cause (if present)
	private static java.lang.Throwable ajc$initFailureCause;
	static {
		// Any Throwable from construction is caught so loading this class never fails; the failure
		// surfaces later through aspectOf.
		try {
			ajc$postClinit();
		} catch (java.lang.Throwable __ex) {
			// Kept so aspectOf can report it as the cause.
			ajc$initFailureCause = __ex;
		}
	}

	/**
	 * Builds the one instance that aspectOf and every advice call use.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new InjectSystemServices();
	}

	/**
	 * Reads this aspect's own context field of the second argument; the first argument is ignored.
	 */
	private static final Context context_aroundBody0(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	/**
	 * Returns the context field of the given InjectContext instance, ignoring both
	 * InjectSystemServices arguments and the closure, which callers pass as null. Every advice
	 * relies on this helper or its numbered twins for its Context.
	 */
	private static final android.content.Context context_aroundBody1$advice(final InjectSystemServices ajc$this, final InjectSystemServices ajc$aspectInstance, final InjectContext ajc$aspectInstance1, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(ajc$aspectInstance1);
	}

	@Around(argNames = "joinPoint", value = "get(@(Inject) NotificationManager *.*)")
	public NotificationManager aroundNotificationManager(final ProceedingJoinPoint joinPoint) {
		return (NotificationManager) context_aroundBody1$advice(this, this, InjectContext.aspectOf(), null).getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Would run the intercepted field read through the closure with no arguments; the advice above
	 * returns its own value and does not call it.
	 */
	static NotificationManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$1$437a043proceed(AroundClosure ajc$ac) throws Throwable {
		return (NotificationManager) ajc$ac.run(new Object[] {});
	}

	/**
	 * Same as context_aroundBody0, kept per advice.
	 */
	private static final Context context_aroundBody2(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	/**
	 * Same lookup of InjectContext's context as context_aroundBody1$advice, used by the
	 * ConnectivityManager advice.
	 */
	private static final android.content.Context context_aroundBody3$advice(final InjectSystemServices services, final InjectSystemServices services1, final InjectContext injectContext, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(injectContext);
	}

	@Around(argNames = "joinPoint", value = "get(@(Inject) ConnectivityManager *.*)")
	public ConnectivityManager aroundConnectivityManager(final ProceedingJoinPoint joinPoint) {
		return (ConnectivityManager) context_aroundBody3$advice(this, this, InjectContext.aspectOf(), null).getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static ConnectivityManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$2$8d79af0fproceed(AroundClosure ajc$ac) throws Throwable {
		return (ConnectivityManager) ajc$ac.run(new Object[] {});
	}

	private static final Context context_aroundBody4(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	private static final android.content.Context context_aroundBody5$advice(final InjectSystemServices services, final InjectSystemServices services1, final InjectContext injectContext, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(injectContext);
	}

	@Around(argNames = "joinPoint", value = "get(@(Inject) WifiManager *.*)")
	public WifiManager aroundWifiManager(final ProceedingJoinPoint joinPoint) {
		return (WifiManager) context_aroundBody5$advice(this, this, InjectContext.aspectOf(), null).getSystemService(Context.WIFI_SERVICE);
	}

	static WifiManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$3$272b996dproceed(AroundClosure ajc$ac) throws Throwable {
		return (WifiManager) ajc$ac.run(new Object[] {});
	}

	private static final Context context_aroundBody6(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	private static final android.content.Context context_aroundBody7$advice(final InjectSystemServices services, final InjectSystemServices services1, final InjectContext injectContext, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(injectContext);
	}

	@Around(argNames = "joinPoint", value = "get(@(Inject) InputMethodManager *.*)")
	public InputMethodManager aroundInputMethodManager(final ProceedingJoinPoint joinPoint) {
		return (InputMethodManager) context_aroundBody7$advice(this, this, InjectContext.aspectOf(), null).getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	static InputMethodManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$4$4f8b251fproceed(AroundClosure ajc$ac) throws Throwable {
		return (InputMethodManager) ajc$ac.run(new Object[] {});
	}

	private static final Context context_aroundBody8(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	private static final android.content.Context context_aroundBody9$advice(final InjectSystemServices services, final InjectSystemServices services1, final InjectContext injectContext, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(injectContext);
	}

	@Around(argNames = "joinPoint", value = "get(@(Inject) PowerManager *.*)")
	public PowerManager aroundPowerManager(final ProceedingJoinPoint joinPoint) {
		return (PowerManager) context_aroundBody9$advice(this, this, InjectContext.aspectOf(), null).getSystemService(Context.POWER_SERVICE);
	}

	static PowerManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$5$2c2ac059proceed(AroundClosure ajc$ac) throws Throwable {
		return (PowerManager) ajc$ac.run(new Object[] {});
	}

	private static final Context context_aroundBody10(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	private static final android.content.Context context_aroundBody11$advice(final InjectSystemServices services, final InjectSystemServices services1, final InjectContext injectContext, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(injectContext);
	}

	@Around(argNames = "joinPoint", value = "get(@(Inject) LocationManager *.*)")
	public LocationManager aroundLocationManager(final ProceedingJoinPoint joinPoint) {
		return (LocationManager) context_aroundBody11$advice(this, this, InjectContext.aspectOf(), null).getSystemService(Context.LOCATION_SERVICE);
	}

	static LocationManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$6$9282f90dproceed(AroundClosure ajc$ac) throws Throwable {
		return (LocationManager) ajc$ac.run(new Object[] {});
	}

	private static final Context context_aroundBody12(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	private static final android.content.Context context_aroundBody13$advice(final InjectSystemServices services, final InjectSystemServices services1, final InjectContext injectContext, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(injectContext);
	}

	/**
	 * SharedPreferences is not a system service, so this advice returns the context's default
	 * preferences from PreferenceManager instead of calling getSystemService.
	 */
	@Around(argNames = "joinPoint", value = "get(@(Inject) SharedPreferences *.*)")
	public SharedPreferences aroundSharedPreferences(final ProceedingJoinPoint joinPoint) {
		// The default preferences are looked up again on each field read.
		return PreferenceManager.getDefaultSharedPreferences(context_aroundBody13$advice(this, this, InjectContext.aspectOf(), null));
	}

	static SharedPreferences ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52proceed(AroundClosure ajc$ac) throws Throwable {
		return (SharedPreferences) ajc$ac.run(new Object[] {});
	}

	private static final Context context_aroundBody14(InjectSystemServices services, InjectSystemServices services1) {
		return ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$context(services1);
	}

	private static final android.content.Context context_aroundBody15$advice(final InjectSystemServices services, final InjectSystemServices services1, final InjectContext injectContext, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure2) {
		return InjectContext.ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectContext$pt_sapo_mobile_android_sapokit_aspect_InjectContext$context(injectContext);
	}

	/**
	 * LocalBroadcastManager is obtained through its own getInstance factory rather than
	 * getSystemService.
	 */
	@Around(argNames = "joinPoint", value = "get(@(Inject) LocalBroadcastManager *.*)")
	public LocalBroadcastManager aroundLocalBroadcastManager(final ProceedingJoinPoint joinPoint) {
		// getInstance returns one shared manager per process, so every @Inject
		// LocalBroadcastManager field read yields that same object.
		return LocalBroadcastManager.getInstance(context_aroundBody15$advice(this, this, InjectContext.aspectOf(), null));
	}

	/**
	 * Would run the original field read through the closure; the advice above does not call it.
	 */
	static LocalBroadcastManager ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$8$6320dfeeproceed(AroundClosure ajc$ac) throws Throwable {
		return (LocalBroadcastManager) ajc$ac.run(new Object[] {});
	}

}
