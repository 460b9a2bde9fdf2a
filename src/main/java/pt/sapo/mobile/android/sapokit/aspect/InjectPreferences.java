package pt.sapo.mobile.android.sapokit.aspect;

import android.content.SharedPreferences;

import org.aspectj.lang.NoAspectBoundException;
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
	 * This holds the preferences instance that every advice reads and writes through. It is filled
	 * by the Inject mechanism, not by this class.
	 */
	@Inject SharedPreferences sharedPreferences;

	public static InjectPreferences ajc$perSingletonInstance = null;

	/**
	 * Keeps any failure from the static initializer so that aspectOf() can report it as the cause,
	 * rather than letting class loading fail.
	 */
	private static Throwable initFailureCause;
	static {
		// Catching Throwable here means a failed construction leaves the singleton null instead of
		// throwing at class load. The failure only appears later, through aspectOf().
		try {
			initInstance();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}

	/**
	 * Static accessor for the injected field, taking the aspect instance explicitly.
	 */
	public static SharedPreferences ajc$inlineAccessFieldGet$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$sharedPreferences(InjectPreferences preferences) {
		return preferences.sharedPreferences;
	}

	/**
	 * Static setter counterpart, which replaces the preferences used by all later advice on that
	 * instance.
	 */
	public static void ajc$inlineAccessFieldSet$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$sharedPreferences(InjectPreferences preferences,
			SharedPreferences sharedPreferences) {
		preferences.sharedPreferences = sharedPreferences;
	}

	private static void initInstance() {
		ajc$perSingletonInstance = new InjectPreferences();
	}

	/**
	 * Throws NoAspectBoundException, carrying the stored initialization failure, whenever the
	 * singleton could not be created. Otherwise it always returns the same instance.
	 */
	public static InjectPreferences aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("pt_sapo_mobile_android_sapokit_aspect_InjectPreferences", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether aspectOf() will succeed, without throwing.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Runs the original field read with the annotation as its only argument and unboxes the result
	 * to a long. The advice below never calls it, so the field's own storage is never read.
	 */
	static long ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$1$8b4ada60proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return Conversions.longValue(closure.run(new Object[]{preference}));
	}

	/**
	 * Only the second argument is used. Both slots of the closure state hold the same aspect
	 * instance, so either would give the same field.
	 */
	static final SharedPreferences sharedPreferencesForGetLong(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Matches reads of any long field carrying the annotation. The field's value is ignored: the
	 * result always comes from the preference whose key is annot.value(), and it is 0 when that
	 * key is absent.
	 */
	@Around(argNames = "annot,ajc$aroundClosure", value = "(get(long *.*) && @annotation(annot))")
	public long ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$1$8b4ada60(InjectPreference annot, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		// The preferences object is not read directly. It goes through InjectSystemServices, which
		// receives a closure that yields this aspect's injected field. The same pattern repeats in
		// every advice below.
		return InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForGetLong((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).getLong(annot.value(), 0L);
	}

	/**
	 * Runs the original long write, boxing the value. The set advice never calls it, so the field
	 * itself keeps its default while the preference changes.
	 */
	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$2$86b9c466proceed(InjectPreference preference,
			long value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, Conversions.longObject(value)}));
	}

	static final SharedPreferences sharedPreferencesForSetLong(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Writes to an annotated long field are redirected to the preference named by annot.value().
	 * commit() writes synchronously, and its boolean result is discarded, so a failed write goes
	 * unnoticed.
	 */
	@Around(argNames = "annot,value,ajc$aroundClosure", value = "(@annotation(annot) && (set(long *.*) && args(value)))")
	public void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$2$86b9c466(InjectPreference annot, long value, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForSetLong((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).edit().putLong(annot.value(), value).commit();
	}

	/**
	 * Runs the original String read. The cast is unchecked beyond String, and the method is unused
	 * by the advice here.
	 */
	static String ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$3$5edc6815proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return (String) closure.run(new Object[]{preference});
	}

	static final SharedPreferences sharedPreferencesForGetString(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A missing key yields null, not an empty string, so callers must handle null.
	 */
	@Around(argNames = "annot,ajc$aroundClosure", value = "(get(String *.*) && @annotation(annot))")
	public String ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$3$5edc6815(InjectPreference annot, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		return InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForGetString((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).getString(annot.value(), null);
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$4$da17a9dbproceed(InjectPreference preference,
			String value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, value}));
	}

	static final SharedPreferences sharedPreferencesForSetString(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A null value is passed straight to putString. It is not replaced with a default, unlike the
	 * JSON setters below.
	 */
	@Around(argNames = "annot,value,ajc$aroundClosure", value = "(@annotation(annot) && (set(String *.*) && args(value)))")
	public void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$4$da17a9db(InjectPreference annot, String value, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForSetString((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).edit().putString(annot.value(), value).commit();
	}

	static boolean ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$5$6f367458proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return Conversions.booleanValue(closure.run(new Object[]{preference}));
	}

	static final SharedPreferences sharedPreferencesForGetBoolean(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * A missing key reads as false, which cannot be told apart from a stored false.
	 */
	@Around(argNames = "annot,ajc$aroundClosure", value = "(get(boolean *.*) && @annotation(annot))")
	public boolean ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$5$6f367458(InjectPreference annot, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		return InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForGetBoolean((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).getBoolean(annot.value(), false);
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$6$6014c1beproceed(InjectPreference preference,
			boolean value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, Conversions.booleanObject(value)}));
	}

	static final SharedPreferences sharedPreferencesForSetBoolean(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	@Around(argNames = "annot,value,ajc$aroundClosure", value = "(@annotation(annot) && (set(boolean *.*) && args(value)))")
	public void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$6$6014c1be(InjectPreference annot, boolean value, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForSetBoolean((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).edit().putBoolean(annot.value(), value).commit();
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
	@Around(argNames = "annot,ajc$aroundClosure", value = "(get(float *.*) && @annotation(annot))")
	public float ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$7$19d05e0c(InjectPreference annot, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		return InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForGetFloat((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).getFloat(annot.value(), 0.0f);
	}

	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$8$c01e2e72proceed(InjectPreference preference,
			float value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, Conversions.floatObject(value)}));
	}

	static final SharedPreferences sharedPreferencesForSetFloat(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	@Around(argNames = "annot,value,ajc$aroundClosure", value = "(@annotation(annot) && (set(float *.*) && args(value)))")
	public void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$8$c01e2e72(InjectPreference annot, float value, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForSetFloat((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).edit().putFloat(annot.value(), value).commit();
	}

	/**
	 * Runs the original JSONObject read. The advice never proceeds to it.
	 */
	static JSONObject ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$9$dd44b82bproceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return (JSONObject) closure.run(new Object[]{preference});
	}

	static final SharedPreferences sharedPreferencesForGetJson(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Never returns null. A missing key falls back to "{}", and a stored string that fails to
	 * parse is replaced with an empty object. Such a stored value is not overwritten until the
	 * field is next assigned.
	 */
	@Around(argNames = "annot,ajc$aroundClosure", value = "(get(JSONObject *.*) && @annotation(annot))")
	public JSONObject ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$9$dd44b82b(InjectPreference annot, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		JSONObject json = null;
		try {
			String string = InjectSystemServices
					.aspectOf()
					.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
						public Object run(Object[] ajc$aroundClosureState) {
							return sharedPreferencesForGetJson((InjectPreferences) state[0], (InjectPreferences) state[1]);
						}
					}).getString(annot.value(), "{}");
			// Parsing happens on every read, so each access returns a fresh JSONObject. Changing
			// the returned object does not persist unless it is assigned back to the field.
			json = new JSONObject(string);
		} catch (JSONException e) {
			// This is reached only for malformed stored text. A missing key already parses cleanly
			// from "{}".
			json = new JSONObject();
		}
		return json;
	}

	/**
	 * Runs the original JSONObject write. The advice never proceeds to it.
	 */
	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$10$d8679a71proceed(InjectPreference preference,
			JSONObject value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, value}));
	}

	static final SharedPreferences sharedPreferencesForSetJson(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Assigning null stores "{}", so a later read gives an empty object rather than null. The
	 * object is stored as its toString() text.
	 */
	@Around(argNames = "annot,value,ajc$aroundClosure", value = "(@annotation(annot) && (set(JSONObject *.*) && args(value)))")
	public void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$10$d8679a71(InjectPreference annot, JSONObject value, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForSetJson((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).edit().putString(annot.value(), value == null ? "{}" : value.toString()).commit();
	}

	/**
	 * Runs the original JSONArray read. The advice never proceeds to it.
	 */
	static JSONArray ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$11$267da581proceed(InjectPreference preference,
			AroundClosure closure) throws Throwable {
		return (JSONArray) closure.run(new Object[]{preference});
	}

	static final SharedPreferences sharedPreferencesForGetJsonArray(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * This mirrors the JSONObject read. A missing key falls back to "[]", and unparsable text
	 * becomes an empty array, so the result is never null.
	 */
	@Around(argNames = "annot,ajc$aroundClosure", value = "(get(JSONArray *.*) && @annotation(annot))")
	public JSONArray ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$11$267da581(InjectPreference annot, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		JSONArray json = null;
		try {
			String string = InjectSystemServices
					.aspectOf()
					.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
						public Object run(Object[] ajc$aroundClosureState) {
							return sharedPreferencesForGetJsonArray((InjectPreferences) state[0], (InjectPreferences) state[1]);
						}
					}).getString(annot.value(), "[]");
			// Each read builds a new JSONArray. Changes to it are lost unless the array is
			// assigned back to the field.
			json = new JSONArray(string);
		} catch (JSONException e) {
			json = new JSONArray();
		}
		return json;
	}

	/**
	 * Runs the original JSONArray write. The advice never proceeds to it.
	 */
	static void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$12$3fb819a7proceed(InjectPreference preference,
			JSONArray value, AroundClosure closure) throws Throwable {
		Conversions.voidValue(closure.run(new Object[]{preference, value}));
	}

	static final SharedPreferences sharedPreferencesForSetJsonArray(InjectPreferences preferencesInstance, InjectPreferences originatingInstance) {
		return originatingInstance.sharedPreferences;

	}

	/**
	 * Assigning null stores "[]", so null does not survive a write and read round trip.
	 */
	@Around(argNames = "annot,value,ajc$aroundClosure", value = "(@annotation(annot) && (set(JSONArray *.*) && args(value)))")
	public void ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectPreferences$12$3fb819a7(InjectPreference annot, JSONArray value, final org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {
		InjectSystemServices
				.aspectOf()
				.ajc$around$pt_sapo_mobile_android_sapokit_aspect_InjectSystemServices$7$93de5a52(new org.aspectj.runtime.internal.AroundClosure(new Object[]{this, this}) {
					public Object run(Object[] ajc$aroundClosureState) {
						return sharedPreferencesForSetJsonArray((InjectPreferences) state[0], (InjectPreferences) state[1]);
					}
				}).edit().putString(annot.value(), value == null ? "[]" : value.toString()).commit();
	}

}
