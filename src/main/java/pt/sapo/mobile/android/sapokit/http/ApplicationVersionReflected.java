/*
 * Reads an application's version facts once per package name and caches them. getInstance keys a
 * static map by package name under the class lock and builds an instance on the first request; the
 * constructor resolves the class and reads each field through readField, which turns a missing or
 * unreadable field into null. The values are fixed at that first lookup, and the map keeps every
 * instance for the life of the process.
 */
package pt.sapo.mobile.android.sapokit.http;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * The version facts of an application, read by reflection from the static fields of its
 * {@code <package>.ApplicationVersion} class: VERSION_NAME (String), JENKINS_BUILD_NUMBER (int),
 * VERSION_CODE (int) and PRODUCTION_MODE (boolean). A missing class or field reads as null, 0, 0
 * and false.
 */
public class ApplicationVersionReflected {

	private static final String TAG = "ApplicationVersionReflected";

	private static final Map<String, ApplicationVersionReflected> instances = new HashMap<String, ApplicationVersionReflected>();

	private String versionName;
	private int jenkinsBuildNumber;
	private int versionCode;
	private boolean productionMode;

	private ApplicationVersionReflected(String packageName) {
		Class<?> applicationVersionClass = null;
		try {
			applicationVersionClass = Class.forName(packageName + ".ApplicationVersion");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ApplicationVersionReflected() - No class " + packageName + ".ApplicationVersion", e);
			return;
		}
		Object value = readField(applicationVersionClass, "VERSION_NAME");
		versionName = value != null ? value.toString() : null;
		value = readField(applicationVersionClass, "JENKINS_BUILD_NUMBER");
		// The instanceof test also absorbs a null from readField; a long or short field is
		// narrowed with intValue, and a field of a non-numeric type reads as 0.
		jenkinsBuildNumber = value instanceof Number ? ((Number) value).intValue() : 0;
		value = readField(applicationVersionClass, "VERSION_CODE");
		versionCode = value instanceof Number ? ((Number) value).intValue() : 0;
		value = readField(applicationVersionClass, "PRODUCTION_MODE");
		productionMode = value instanceof Boolean ? ((Boolean) value).booleanValue() : false;
	}

	/**
	 * The whole method holds the class lock, so concurrent callers for one package share a single
	 * instance and the plain HashMap is never updated by two threads at once.
	 */
	public static synchronized ApplicationVersionReflected getInstance(String packageName) {
		ApplicationVersionReflected instance = instances.get(packageName);
		if (instance == null) {
			instance = new ApplicationVersionReflected(packageName);
			instances.put(packageName, instance);
		}
		return instance;
	}

	private static Object readField(Class<?> applicationVersionClass, String name) {
		try {
			// getField finds only public fields, inherited ones included, and get(null) reads the
			// static value.
			Field field = applicationVersionClass.getField(name);
			return field.get(null);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "readField() - No field " + name, e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "readField() - Unable to read " + name, e);
		}
		return null;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getJenkinsBuildNumber() {
		return jenkinsBuildNumber;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public boolean getProductionMode() {
		return productionMode;
	}
}
