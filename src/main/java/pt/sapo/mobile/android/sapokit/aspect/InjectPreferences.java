/*
 * Keeps one instance of the aspect, built in the static initializer, and pairs a get advice with a
 * set advice for each of six field types: long, String, boolean, float, JSONObject and JSONArray.
 * Each advice fetches the preferences through a static helper that reads the instance's injected
 * field. It then either reads the annotation's key with a type default, or writes the key and
 * commits. No advice calls proceed, so the annotated field's own storage is bypassed on both read
 * and write. JSON values are kept as strings, parsed on each read and serialized on each write.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import android.content.SharedPreferences;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.annotation.Inject;
import pt.sapo.mobile.android.sapokit.annotation.InjectPreference;

/**
 * Backs fields annotated with {@link InjectPreference} by the injected
 * {@link SharedPreferences}: reads and writes of such fields go to the preference
 * named by the annotation. The preferences themselves are resolved through
 * {@link InjectSystemServices}.
 */
@Aspect
public class InjectPreferences {

	/**
	 * Read only through the sharedPreferencesFor helpers, and every advice dereferences that read
	 * at once. It must therefore yield a non-null object by the time any annotated field is first
	 * accessed, or the access throws NullPointerException.
	 */
	@Inject SharedPreferences sharedPreferences;

	/**
	 * Sole instance handed out by aspectOf; it stays null if the constructor call in initInstance
	 * threw.
	 */
	public static InjectPreferences ajc$perSingletonInstance = null;

	/**
	 * Kept so that aspectOf can report why the instance is missing, rather than failing with no
	 * cause.
	 */
	private static Throwable initFailureCause;
	static {
		// Every Throwable is caught here so a failing constructor cannot break class
		// initialization; the failure surfaces later, when aspectOf is called.
		try {
			initInstance();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}

	/**
	 * Static accessor pair for the injected field, taking the aspect instance as an explicit
	 * argument instead of using this.
	 */
	public static SharedPreferences ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$sharedPreferences(InjectPreferences preferences) {
		return preferences.sharedPreferences;
	}

	/**
	 * Replaces the preferences held by the given instance; every later advice call reads whatever
	 * was set here.
	 */
	public static void ajc$inlineAccessFieldSet$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$sharedPreferences(InjectPreferences preferences,
			SharedPreferences sharedPreferences) {
		preferences.sharedPreferences = sharedPreferences;
	}

	private static void initInstance() {
		ajc$perSingletonInstance = new InjectPreferences();
	}

	/**
	 * Returns the singleton, or throws NoAspectBoundException with initFailureCause attached as
	 * its cause when the instance is absent.
	 */
	public static InjectPreferences aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_InjectPreferences", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets callers test for the instance without triggering the exception that aspectOf throws.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Runs the closure with the annotation as its only argument and unboxes the returned Object to
	 * long through Conversions. The other numbered helpers follow the same shape, and the setter
	 * variants also pass the new value.
	 */
	static long ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$1$8b4ada60proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return Conversions.longValue(closure.run(new Object[]{preference}));
	}

	/**
	 * Returns the field of originatingInstance. Each advice passes this for both arguments, so the
	 * result is always the aspect's own injected preferences.
	 */
	static final SharedPreferences sharedPreferencesForGetLong(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Matches reads of any long field in any type when the field carries InjectPreference, binding
	 * the annotation to annot so that its value supplies the preference key.
	 */
	@Around(argNames = "annot,joinPoint", value = "(get(long *.*) && @annotation(annot))")
	public long aroundGetLong(InjectPreference annot, final ProceedingJoinPoint joinPoint) {
		// The preferences object is not read directly. The helper reads this aspect's injected
		// field, and InjectSystemServices answers that read with the default preferences. The same
		// pattern repeats in every advice below.
		return sharedPreferencesForGetLong(this, this).getLong(annot.value(), 0L);
	}

	/**
	 * Setter variant: boxes the long into the argument array and converts the closure's result to
	 * void.
	 */
	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$2$86b9c466proceed(InjectPreference preference,
			long value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, Conversions.longObject(value)}));
	}

	static final SharedPreferences sharedPreferencesForSetLong(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * args(value) binds the value being assigned, so the advice receives whatever the code tried
	 * to store in the field.
	 */
	@Around(argNames = "annot,value,joinPoint", value = "(@annotation(annot) && (set(long *.*) && args(value)))")
	public void aroundSetLong(InjectPreference annot, long value, final ProceedingJoinPoint joinPoint) {
		// commit writes synchronously, so the value is persisted before the assignment returns.
		// For example, assigning 42 to a field keyed "count" stores 42 under "count", and the next
		// read of the field returns 42 through aroundGetLong.
		sharedPreferencesForSetLong(this, this).edit().putLong(annot.value(), value).commit();
	}

	static String ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$3$5edc6815proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return (String) closure.run(new Object[]{preference});
	}

	static final SharedPreferences sharedPreferencesForGetString(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A missing key yields null, which matches the default of an unassigned String field.
	 */
	@Around(argNames = "annot,joinPoint", value = "(get(String *.*) && @annotation(annot))")
	public String aroundGetString(InjectPreference annot, final ProceedingJoinPoint joinPoint) {
		return sharedPreferencesForGetString(this, this).getString(annot.value(), null);
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$4$da17a9dbproceed(InjectPreference preference,
			String value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, value}));
	}

	static final SharedPreferences sharedPreferencesForSetString(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * The value goes to putString unchanged, including null, unlike the JSON setters, which
	 * substitute a literal for null.
	 */
	@Around(argNames = "annot,value,joinPoint", value = "(@annotation(annot) && (set(String *.*) && args(value)))")
	public void aroundSetString(InjectPreference annot, String value, final ProceedingJoinPoint joinPoint) {
		sharedPreferencesForSetString(this, this).edit().putString(annot.value(), value).commit();
	}

	static boolean ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$5$6f367458proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return Conversions.booleanValue(closure.run(new Object[]{preference}));
	}

	static final SharedPreferences sharedPreferencesForGetBoolean(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A missing key reads as false.
	 */
	@Around(argNames = "annot,joinPoint", value = "(get(boolean *.*) && @annotation(annot))")
	public boolean aroundGetBoolean(InjectPreference annot, final ProceedingJoinPoint joinPoint) {
		return sharedPreferencesForGetBoolean(this, this).getBoolean(annot.value(), false);
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$6$6014c1beproceed(InjectPreference preference,
			boolean value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, Conversions.booleanObject(value)}));
	}

	static final SharedPreferences sharedPreferencesForSetBoolean(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Same write path as aroundSetLong, using putBoolean.
	 */
	@Around(argNames = "annot,value,joinPoint", value = "(@annotation(annot) && (set(boolean *.*) && args(value)))")
	public void aroundSetBoolean(InjectPreference annot, boolean value, final ProceedingJoinPoint joinPoint) {
		sharedPreferencesForSetBoolean(this, this).edit().putBoolean(annot.value(), value).commit();
	}

	static float ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$7$19d05e0cproceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return Conversions.floatValue(closure.run(new Object[]{preference}));
	}

	static final SharedPreferences sharedPreferencesForGetFloat(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A missing key reads as 0.0f.
	 */
	@Around(argNames = "annot,joinPoint", value = "(get(float *.*) && @annotation(annot))")
	public float aroundGetFloat(InjectPreference annot, final ProceedingJoinPoint joinPoint) {
		return sharedPreferencesForGetFloat(this, this).getFloat(annot.value(), 0.0f);
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$8$c01e2e72proceed(InjectPreference preference,
			float value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, Conversions.floatObject(value)}));
	}

	static final SharedPreferences sharedPreferencesForSetFloat(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Same write path as aroundSetLong, using putFloat.
	 */
	@Around(argNames = "annot,value,joinPoint", value = "(@annotation(annot) && (set(float *.*) && args(value)))")
	public void aroundSetFloat(InjectPreference annot, float value, final ProceedingJoinPoint joinPoint) {
		sharedPreferencesForSetFloat(this, this).edit().putFloat(annot.value(), value).commit();
	}

	/**
	 * Casts the closure result directly, since JSONObject needs no unboxing.
	 */
	static JSONObject ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$9$dd44b82bproceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return (JSONObject) closure.run(new Object[]{preference});
	}

	static final SharedPreferences sharedPreferencesForGetJson(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Never returns null. A missing key parses as "{}", and a stored string that is not a JSON
	 * object falls back to an empty object; for example, a stored "abc" throws JSONException and
	 * yields {}.
	 */
	@Around(argNames = "annot,joinPoint", value = "(get(JSONObject *.*) && @annotation(annot))")
	public JSONObject aroundGetJson(InjectPreference annot, final ProceedingJoinPoint joinPoint) {
		JSONObject json = null;
		try {
			String string = sharedPreferencesForGetJson(this, this).getString(annot.value(), "{}");
			// A new object is parsed on every read, so changing the returned object does not
			// change the stored string until the object is assigned back to the field.
			json = new JSONObject(string);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		return json;
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$10$d8679a71proceed(InjectPreference preference,
			JSONObject value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, value}));
	}

	static final SharedPreferences sharedPreferencesForSetJson(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A null assignment is stored as "{}", so the next read returns an empty object rather than
	 * null.
	 */
	@Around(argNames = "annot,value,joinPoint", value = "(@annotation(annot) && (set(JSONObject *.*) && args(value)))")
	public void aroundSetJson(InjectPreference annot, JSONObject value, final ProceedingJoinPoint joinPoint) {
		// The string written here is exactly what aroundGetJson later parses back into an object.
		sharedPreferencesForSetJson(this, this).edit().putString(annot.value(), value == null ? "{}" : value.toString()).commit();
	}

	/**
	 * Casts the closure result directly, since JSONArray needs no unboxing.
	 */
	static JSONArray ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$11$267da581proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return (JSONArray) closure.run(new Object[]{preference});
	}

	static final SharedPreferences sharedPreferencesForGetJsonArray(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Mirrors aroundGetJson, using "[]" as the default for a missing key and an empty array on a
	 * parse failure. For example, a stored {"a":1} is not an array, so the read yields [].
	 */
	@Around(argNames = "annot,joinPoint", value = "(get(JSONArray *.*) && @annotation(annot))")
	public JSONArray aroundGetJsonArray(InjectPreference annot, final ProceedingJoinPoint joinPoint) {
		JSONArray json = null;
		try {
			String string = sharedPreferencesForGetJsonArray(this, this).getString(annot.value(), "[]");
			json = new JSONArray(string);
		} catch (JSONException e) {
			json = new JSONArray();
		}
		return json;
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$12$3fb819a7proceed(InjectPreference preference,
			JSONArray value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, value}));
	}

	static final SharedPreferences sharedPreferencesForSetJsonArray(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A null assignment is stored as "[]", so reads of the field never see null.
	 */
	@Around(argNames = "annot,value,joinPoint", value = "(@annotation(annot) && (set(JSONArray *.*) && args(value)))")
	public void aroundSetJsonArray(InjectPreference annot, JSONArray value, final ProceedingJoinPoint joinPoint) {
		sharedPreferencesForSetJsonArray(this, this).edit().putString(annot.value(), value == null ? "[]" : value.toString()).commit();
	}

}
