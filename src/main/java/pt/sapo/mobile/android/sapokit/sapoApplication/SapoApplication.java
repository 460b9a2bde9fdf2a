/*
 * Application subclass that, on start, builds a user agent string from package and build data,
 * fixes a global session id from the start time, and, when enabled by configuration, chains a
 * crash handler that saves uncaught exceptions before passing them on. The remaining members back
 * the ILastUsageTimestamp interface with plain fields. The device identifier is the exception: it
 * is fetched lazily from Utils and then cached. Fields such as userAgent and gcmProviderAuthority
 * are only filled once onCreate has run.
 */
package pt.sapo.mobile.android.sapokit.sapoApplication;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import pt.sapo.mobile.android.sapokit.backoffice.R;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.errorNotification.GetAndSendErrorNotification;
import pt.sapo.mobile.android.sapokit.notification.ILastUsageTimestamp;
import pt.sapo.mobile.android.sapokit.notification.Utils;

public class SapoApplication extends Application implements ILastUsageTimestamp {
    // When false, the user agent gets a "-dev" suffix after the package name
    public static boolean PRODUCTION_MODE = true;
    /**
     * Static, so it is shared across the process, and it is set from a string resource each time
     * onCreate runs.
     */
    public static String gcmProviderAuthority;
    public String userAgent;
    private String uniqueId;
    private long lastUsageTimestamp;
    private String deviceId;
    private static final String TAG = SapoApplication.class.getSimpleName();
    protected Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private Long uniqueGlobalSessionId;

    @Override
    public void onCreate() {
        super.onCreate();

        gcmProviderAuthority = getString(R.string.sapokit_gcm_provider_authority);
        Log.d(TAG, "onCreate() - GCM Provider Authority is "+gcmProviderAuthority);

        String user_agent_appversion_value = null;
        // Builds "package[-dev]_versionName_versionCode/osRelease/fingerprint". For example,
        // package a.b with version 1.2 and code 12, outside production, gives "a.b-dev_1.2_12/"
        // followed by the OS release and the build fingerprint.
        try {
            String packgeName = getPackageName();
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            StringBuilder user_agent_value = new StringBuilder();
            user_agent_value.append(packgeName);
            user_agent_value.append(SapoApplication.PRODUCTION_MODE ? "" : "-dev");
            user_agent_value.append("_");
            user_agent_value.append(versionName);
            user_agent_value.append("_");
            user_agent_value.append(versionCode);
            user_agent_value.append("/");
            user_agent_value.append(Build.VERSION.RELEASE);
            user_agent_value.append("/");
            user_agent_value.append(Build.FINGERPRINT);
            user_agent_appversion_value = user_agent_value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // user agent stays null
        }
        // Stays null if the package lookup throws.
        userAgent = user_agent_appversion_value;
        // The null check keeps the first value, so the id is the millisecond time of the first
        // onCreate on this instance.
        if (uniqueGlobalSessionId == null) {
            uniqueGlobalSessionId = System.currentTimeMillis();
        }

        if (getResources().getBoolean(R.bool.sapokit_config_use_errors)) {
            // The previous handler is kept so the new one can delegate to it after saving the
            // exception, leaving that handler's own handling in place.
            uncaughtExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    Log.e(TAG, "uncaughtException() - Exception", e);
                    GetAndSendErrorNotification.saveException(e, getApplicationContext());
                    uncaughtExceptionHandler.uncaughtException(thread, e);
                }
            });
            GetAndSendErrorNotification.sendErrorToBo(this);
        }
    }

    @Override
    public long getLastUsageTimestamp() {
        return this.lastUsageTimestamp;
    }

    @Override
    public void setLastUsageTimestamp(long last) {
        this.lastUsageTimestamp = last;
    }

    @Override
    public String getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    @Override
    public String getDeviceIdentifier() {
        // A null or empty value triggers a lookup, and the result is cached for later calls.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Utils.getDeviceId(this);
        }
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

	@Override
	public Long getUniqueGlobalSessionId() {
		return this.uniqueGlobalSessionId;
	}

}
