/*
 * Persists failed analytics requests to the app's internal files directory and hands them back for
 * resending. storeRequest wraps the body in an AnalyticsBundleFile, spends one retry,
 * Java-serializes and Base64-encodes it, and writes it under a name starting with
 * ANALYTICS_FILE_PREFIX. retrieveRequests reads every such file back, drops expired or unreadable
 * ones, and deletes them all. Both public entry points synchronize on the shared lock, so a store
 * never interleaves with a read-and-delete pass.
 */
package pt.sapo.android.sapokit.analytics.offline;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import pt.sapo.android.sapokit.analytics.base64.Base64;
import pt.sapo.mobile.android.sapokit.common.FileUtils;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.exception.SapoKitException;

public class AnalyticsFileStorage {

	private static final String TAG = "SapoAnalytics_AnalyticsFileStorage";

	//
	// Constants
	//
	/**
	 * Maximum number of retries to try to send a request again.
	 */
	public static final int ANALYTICS_NUMBER_OF_RETRIES_FOR_STORED_REQUESTS = 3;
	/**
	 * Hold time to keep an Analytics request in internal storage: 72h
	 */
	private static final int ANALYTICS_FILE_HOLD_TIME_IN_MILLISECONDS = 72 * 60 * 60 * 1000;
	/**
	 * Analytics file prefix used as a filter to find them in the /files directory.
	 */
	private static final String ANALYTICS_FILE_PREFIX = "AnalyticsFile";

	/**
	 * Synchronized object
	 */
	private static Object lock = new Object();

	/**
	 * Entry point for saving an unsent request. numberOfRetries is the count before this attempt
	 * is spent, so 3 is saved as 2.
	 */
	public static void storeRequest(Context context, String analyticsRequestBody, int numberOfRetries, long timestampMilliseconds, String domain) {
		if(TextUtils.isEmpty(analyticsRequestBody)) {
			Log.w(TAG, "storeRequest() - The requestBody to store is null");
		} else {
			// A timestamp of 0 is replaced with the current time, so the 72h expiry counts from
			// now and the bundle passes the non-zero check in storeAnalyticsBundleFile.
			AnalyticsBundleFile analyticsBundleFile = new AnalyticsBundleFile((timestampMilliseconds == 0) ? System.currentTimeMillis() : timestampMilliseconds,
                    numberOfRetries, analyticsRequestBody, domain);
			synchronized (lock) {
				storeAnalyticsBundleFile(context, analyticsBundleFile);
			}
		}
	}

	/**
	 * Returns null, not an empty list, when the files directory is missing or holds no analytics
	 * files. With validateExpirationTime false, bundles older than 72h are returned too.
	 */
	public static ArrayList<AnalyticsBundleFile> retrieveRequests(Context context, boolean validateExpirationTime) {
		synchronized (lock) {
			return retrieveAnalyticsBundleFiles(context, validateExpirationTime);
		}
	}

	private static File getAnalyticsDir(Context context) {
		return context.getFilesDir();
	}

	private static void storeAnalyticsBundleFile(Context context, AnalyticsBundleFile analyticsBundleFile) {
		// Rejects bundles without a body or with a zero timestamp before any retry is spent.
		if(analyticsBundleFile != null && !TextUtils.isEmpty(analyticsBundleFile.getRequestBody()) && analyticsBundleFile.getTimestamp() != 0) {
			int newNumberOfRetries = analyticsBundleFile.decreaseNumberOfRetries();
			// A bundle arriving with 1 retry drops to 0 here and is discarded without writing a
			// file; any count of 2 or more is written.
			if(newNumberOfRetries <= 0) { // We've reached the limit of retries. Abort and do nothing
				Log.e(TAG, "storeAnalyticsBundleFile() - Reached maximum number of retries. Doing nothing");
			} else {// We are allowed to try to send the request to the server again
				String byteArrayString = objectToBase64String(analyticsBundleFile);
				if (!TextUtils.isEmpty(byteArrayString)) {
					try {
						// The name is the prefix plus the current millisecond time, and
						// retrieveAnalyticsBundleFiles filters on that prefix. Write failures are
						// only logged, so the request is lost.
						FileUtils.writeStringToAndroidFile(context, ANALYTICS_FILE_PREFIX + System.currentTimeMillis(), byteArrayString);
					} catch (SapoKitException e) {
						Log.e(TAG, "storeAnalyticsBundleFile() - Unable to write AnalyticsBundleFile.", e);
					}
				} else {
					Log.e(TAG, "storeAnalyticsBundleFile() - Unable to serialize the AnalyticsBundleFile.");
				}
			}
		} else {
			Log.e(TAG, "storeAnalyticsBundleFile() - Invalid AnalyticsBundleFile.");
		}
	}

	private static ArrayList<AnalyticsBundleFile> retrieveAnalyticsBundleFiles(Context context, boolean validateExpirationTime) {
		Log.d(TAG, "retrieveAnalyticsBundleFiles() - Start");
		ArrayList<AnalyticsBundleFile> analyticsBundles = null;
		final File dirAnalytics = getAnalyticsDir(context);
		if(dirAnalytics.exists()) {
			ArrayList<String> analyticFilesList = new ArrayList<String>();
			// Every file in the app's files directory is listed, and only names starting with
			// ANALYTICS_FILE_PREFIX are kept.
			for(String filePath : dirAnalytics.list()) {
				 if(filePath.startsWith(ANALYTICS_FILE_PREFIX)) {
					analyticFilesList.add(filePath);
				 }
			}
			Log.d(TAG, "retrieveAnalyticsBundleFiles() - A total of " + analyticFilesList.size() + " Analytics files were found.");
			if(analyticFilesList != null && !analyticFilesList.isEmpty()) {
				analyticsBundles = new ArrayList<AnalyticsBundleFile>();
				// All listed files are deleted after this loop, including expired, empty and
				// unreadable ones. Each returned bundle therefore exists only in memory and must
				// be stored again if its resend fails.
				for (String analyticsFileName : analyticFilesList) {
					try {
						String byteArray = FileUtils.readAndroidFileToString(context, analyticsFileName);
						if(!TextUtils.isEmpty(byteArray)) {
							AnalyticsBundleFile bundle = (AnalyticsBundleFile) base64StringToObject(byteArray);
							if (bundle != null) {
								// The hold time is 72 * 60 * 60 * 1000 = 259,200,000 ms, which
								// fits in an int. For example, a bundle stored 73 hours ago is
								// dropped, while one stored 71 hours ago is kept.
								if(validateExpirationTime == true && (System.currentTimeMillis() - bundle.getTimestamp()) >= ANALYTICS_FILE_HOLD_TIME_IN_MILLISECONDS) {
									Log.e(TAG, "retrieveAnalyticsBundleFiles() - Timestamp difference is no longer valid.");
								} else {
									analyticsBundles.add(bundle);
								}
							} else {
								Log.e(TAG, "retrieveAnalyticsBundleFiles() - Unable to deserialize the byte array.");
							}
						} else {
							Log.d(TAG, "retrieveAnalyticsBundleFiles() - Analytics file '" + analyticsFileName + "' was deleted.");
						}
					} catch (SapoKitException e) {
						Log.e(TAG, "retrieveAnalyticsBundleFiles() - Unable to read the Android File.", e);
					}
				}
				// Deleting all Analytics files from internal storage
				int deletedFilesCount = FileUtils.deleteFiles(context, analyticFilesList);
				Log.d(TAG, "retrieveAnalyticsBundleFiles() - Deleted " + deletedFilesCount + " Analytics files in internal storage.");
			}
		}
		return analyticsBundles;
	}

    /**
     * Reads the object and creates a String based on a Base64 encoding.
     * @param object - Object to convert
     * @return The encoded String object or NULL.
     */
    private static String objectToBase64String(Serializable object) {
        String encodedBase64String = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutput;
        try {
            objectOutput = new ObjectOutputStream(byteArrayOutputStream);
            objectOutput.writeObject(object);
            // Closing flushes the ObjectOutputStream's buffered bytes into the array before
            // toByteArray reads it; without the close, the encoded data could be truncated.
            objectOutput.close();
            encodedBase64String = new String(Base64.encode(byteArrayOutputStream.toByteArray(), 0));
        } catch (IOException e) {
            Log.e(TAG, "objectToBase64String() - Unable to serialize object into a Base64 String.", e);
        }
        return encodedBase64String;
    }
    
    /**
     * Converts a Base64 String into an object.
     * @param encodedBase64String - The String to deserialize.
     * @return The object or NULL.
     */
    private static Object base64StringToObject(String encodedBase64String) {
        // Returns null on any caught failure, and retrieveAnalyticsBundleFiles then skips that
        // file.
        Object object = null;
        try {
            byte[] byteArray = Base64.decode(encodedBase64String, 0);
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(byteArray));
            object = objectInputStream.readObject();
            objectInputStream.close();
        } catch (StreamCorruptedException e) {
            Log.e(TAG, "base64StringToObject() - Unable to deserialize a Base64 String into an object.", e);
        } catch (IOException e) {
            Log.e(TAG, "base64StringToObject() - Unable to deserialize a Base64 String into an object.", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "base64StringToObject() - Unable to deserialize a Base64 String into an object.", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "base64StringToObject() - Unable to decode the Base64 String.", e);
        }

        return object;
    }
}
