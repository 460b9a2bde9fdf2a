package pt.sapo.mobile.android.sapokit.errorNotification;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.FileUtils;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.exception.SapoKitException;

/**
 * Keeps the error reports in one private file, one stored {@link ErrorNotification} per line, until
 * they are sent and deleted.
 */
public class ReadAndWriteErrorNotification {

	private static final String TAG = "ReadAndWriteErrorNotification";

	private static final String ERRORS_FILE = "sapokit_error_notifications";

	/**
	 * Appends one stored error (the toString of an ErrorNotification) to the file. Runs on the
	 * crashing thread, so the write is synchronous.
	 */
	public static synchronized void addAnError(Context context, String error) {
		try {
			// The whole file is read and rewritten on each add. synchronized keeps two adds in
			// this process from overwriting each other.
			String stored = FileUtils.readAndroidFileToString(context, ERRORS_FILE);
			StringBuilder content = new StringBuilder();
			if (!TextUtils.isEmpty(stored)) {
				content.append(stored);
				// Restores a missing final line break so the new entry never joins the last stored
				// line.
				if (!stored.endsWith("\n")) {
					content.append('\n');
				}
			}
			// Each entry must be one line. ErrorNotification.toString escapes inner line breaks,
			// so one line per entry holds.
			content.append(error).append('\n');
			FileUtils.writeStringToAndroidFile(context, ERRORS_FILE, content.toString());
		} catch (SapoKitException e) {
			Log.e(TAG, "addAnError() - Unable to store the error.", e);
		}
	}

	/**
	 * Reads every stored error, in the order they were added; an empty list when there are none. A
	 * line that is not a stored error is skipped.
	 */
	public static synchronized ArrayList<ErrorNotification> getAllErrors(Context context) {
		ArrayList<ErrorNotification> errors = new ArrayList<ErrorNotification>();
		String stored = null;
		try {
			stored = FileUtils.readAndroidFileToString(context, ERRORS_FILE);
		} catch (SapoKitException e) {
			Log.e(TAG, "getAllErrors() - Unable to read the errors.", e);
		}
		if (TextUtils.isEmpty(stored)) {
			return errors;
		}
		// split drops trailing empty strings, and blank lines are skipped below, so the final
		// newline adds no entry.
		for (String line : stored.split("\n")) {
			if (line.trim().length() == 0) {
				continue;
			}
			try {
				JSONObject jsonObject = new JSONObject(line);
				// optString gives "" for a missing key, so an entry stored without a trace reads
				// back with an empty trace, not null.
				errors.add(new ErrorNotification(jsonObject.optString(ErrorNotification.KEY_MESSAGE),
						jsonObject.optString(ErrorNotification.KEY_TRACE)));
			} catch (JSONException e) {
				Log.w(TAG, "getAllErrors() - Skipping an unreadable entry: " + line);
			}
		}
		return errors;
	}

	public static synchronized void deleteErrors(Context context) {
		ArrayList<String> files = new ArrayList<String>();
		files.add(ERRORS_FILE);
		FileUtils.deleteFiles(context, files);
	}

	public static synchronized boolean hasErrors(Context context) {
		// A file holding only unreadable lines counts as having no errors.
		return !getAllErrors(context).isEmpty();
	}
}
