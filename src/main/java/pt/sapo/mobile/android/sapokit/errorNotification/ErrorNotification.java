package pt.sapo.mobile.android.sapokit.errorNotification;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.PackageNameUtils;
import pt.sapo.mobile.android.sapokit.http.ApplicationVersionReflected;

/**
 * One error report: the exception message and its stack trace. {@link #toString()} gives the form
 * in which ReadAndWriteErrorNotification stores it, a one-line JSON object.
 */
public class ErrorNotification {

	/**
	 * These keys are shared with ReadAndWriteErrorNotification, which reads stored lines back.
	 * Renaming one makes reports already on disk read as empty.
	 */
	static final String KEY_MESSAGE = "message";
	static final String KEY_TRACE = "trace";

	private final String message;
	private final String trace;

	public ErrorNotification(String message, String trace) {
		this.message = message;
		this.trace = trace;
	}

	public String getMessage() {
		return message;
	}

	public String getTrace() {
		return trace;
	}

	/**
	 * Builds the body sent to the error tracking service: the application, its version, the device
	 * and system, the message and the trace, as a JSON object.
	 */
	public static String createErrorMessageForBO(Context context, String message, String trace) {
		String packageName = PackageNameUtils.getPackageName(context);
		// A missing versionName is left out of the JSON, because put with null removes the key.
		// The versionCode then reads 0.
		ApplicationVersionReflected applicationVersion = ApplicationVersionReflected.getInstance(packageName);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("app", packageName);
			jsonObject.put("versionName", applicationVersion.getVersionName());
			jsonObject.put("versionCode", applicationVersion.getVersionCode());
			jsonObject.put("os", "Android " + Build.VERSION.RELEASE);
			jsonObject.put("device", Build.MANUFACTURER + " " + Build.MODEL);
			jsonObject.put(KEY_MESSAGE, message);
			jsonObject.put(KEY_TRACE, trace);
		} catch (JSONException e) {
			// only thrown for a null key or a non-finite number, neither of which is put here
			throw new IllegalArgumentException(e);
		}
		return jsonObject.toString();
	}

	/**
	 * The stored form: {"message":...,"trace":...} on a single line (line breaks inside the texts are
	 * escaped); a null message or trace is left out.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_MESSAGE, message);
			jsonObject.put(KEY_TRACE, trace);
		} catch (JSONException e) {
			// Unreachable for the same reason as above: both keys are fixed non-null strings.
			throw new IllegalArgumentException(e);
		}
		return jsonObject.toString();
	}
}
