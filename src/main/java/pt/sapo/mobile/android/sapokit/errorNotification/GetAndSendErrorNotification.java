/*
 * Entry points of the error-reporting flow: saveException writes an error into the local error
 * store, and sendErrorToBo later starts ErrorNotificationTask to upload and clear the stored
 * errors. Both saveException overloads store only when the app is in production mode and the
 * use-errors boolean resource is true. Otherwise they log both flags and drop the error.
 */
package pt.sapo.mobile.android.sapokit.errorNotification;

import android.content.Context;

import pt.sapo.mobile.android.sapokit.backoffice.R;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.common.PackageNameUtils;
import pt.sapo.mobile.android.sapokit.http.ApplicationVersionReflected;

public class GetAndSendErrorNotification {

	private static final String TAG = "GetAndSendErrorNotification";

	public static void saveException(Throwable throwable, Context context) {

		boolean errorNotification =  context.getResources().getBoolean(R.bool.sapokit_config_use_errors);
		// Production mode is looked up for this app's package name.
		boolean productionMode = ApplicationVersionReflected.getInstance(PackageNameUtils.getPackageName(context)).getProductionMode();


		if(productionMode && errorNotification) {
			StringBuilder traceSb = new StringBuilder();
			// Frames are joined with single spaces (a trailing space is kept), so the trace is one
			// line. Only this throwable's own frames are included, not those of its causes.
			for (StackTraceElement element : throwable.getStackTrace()) {
				traceSb.append(element.toString()).append(" ");
			}

			Log.v(TAG, "saveException() - Saving exception.");

			// The report is stored in its serialized toString form.
			ReadAndWriteErrorNotification.addAnError(context, new ErrorNotification(throwable.getMessage(), traceSb.toString()).toString());
		} else {
			Log.v(TAG, "saveException() - Exception not saved; errorNotification=" + errorNotification + ", productionMode=" + productionMode);
		}
	}
	/**
	 * Overload for callers that already hold the message and trace as strings; it uses the same
	 * gating and does no trace formatting.
	 */
	public static void saveException(String message, String stackTrace, Context context) {

		boolean errorNotification =  context.getResources().getBoolean(R.bool.sapokit_config_use_errors);
		boolean productionMode = ApplicationVersionReflected.getInstance(PackageNameUtils.getPackageName(context)).getProductionMode();


		if(productionMode && errorNotification) {

			Log.v(TAG, "saveException() - Saving exception.");

			ReadAndWriteErrorNotification.addAnError(context, new ErrorNotification(message, stackTrace).toString());
		} else {
			Log.v(TAG, "saveException() - Exception not saved; errorNotification=" + errorNotification + ", productionMode=" + productionMode);
		}
	}

	public static void sendErrorToBo(Context context) {

		// Starts the task only when errors exist, which avoids a network call when there is
		// nothing to send. AsyncTask.execute must be called from the main thread.
		if(ReadAndWriteErrorNotification.hasErrors(context)) {
			Log.v(TAG, "sendErrorToBo() - Message to send.");
			new ErrorNotificationTask(context).execute();
		} else {
			Log.v(TAG, "sendErrorToBo() - No message to send.");
		}

	}


}
