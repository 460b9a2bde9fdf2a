/*
 * Answers another app's broadcast listing notification ids. It records each id with a timestamp in
 * a JSON list stored through Utils, and broadcasts back the ids already present. onReceive reads
 * the ids and ignores requests from this same app. checkNotifications merges the ids into the
 * stored list and drops entries older than seven days. sendDenial replies with the duplicates in
 * the same extras layout the request used.
 */
package pt.sapo.mobile.android.sapokit.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.Log;

public class PermissionAnswer extends BroadcastReceiver {

	private static final String TAG = "PermissionAnswer1";
	/**
	 * Set once at the start of each checkNotifications call, so new entries and the age check in
	 * that call use the same moment.
	 */
	private static long now;
	/**
	 * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
	 */
	private static final Long TTL = 7L * 24L * 3600L * 1000L;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		Log.d(TAG, "Permission Answer has received an Intent");
	
		ArrayList<Integer> receivedNotificationIds = new ArrayList<Integer>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Integer totalIds = extras.getInt("TotalIds", 0);
			intent.removeExtra("TotalIds");

			Log.d(TAG, "Total number of Notification Ids: " + totalIds);

			if (totalIds != null && totalIds > 0) {
				// Ids are under keys "0" to "TotalIds-1". The count is capped at the bundle size,
				// and a missing key reads as 0 via getInt. For example, TotalIds=3 reads keys "0",
				// "1" and "2".
				final int idCount = Math.min(totalIds, extras.size());
				for (int i = 0; i < idCount; i++) {
					receivedNotificationIds.add(extras.getInt(String.valueOf(i)));
					Log.d(TAG, "Notification Id retireved from intent: " + String.valueOf(receivedNotificationIds.get(i)));
				}
			}
			
			String askingApplication = extras.getString("ApplicationCode");
			String broadcastCode = context.getApplicationContext().getPackageName() + ".BROADCAST";
			// The request is skipped only when ApplicationCode equals this package plus
			// ".BROADCAST"; a null code still gets processed.
			if (!broadcastCode.equals(askingApplication)) {
				checkNotifications(context, receivedNotificationIds, askingApplication);
			} else {
				Log.d(TAG, "Asking application is myself. Ignoring it. AskingApplication=" + askingApplication);
			}
		} else {
			Log.e(TAG, "No Notification IDs found in the Intent");
		}
	}

	private void checkNotifications(final Context context, final ArrayList<Integer> receivedIdList, final String askingApplication) {

		ArrayList<Integer> denialList = new ArrayList<Integer>();
		
		now = System.currentTimeMillis();

		String notificationListStringJSON = Utils.retrieveNotificationList(context);

		// With nothing stored, every received id is saved with now and no denial is sent.
		if (notificationListStringJSON == null || notificationListStringJSON.equals("")) { 
			JSONArray storeBuffer = new JSONArray();
			for (Integer id : receivedIdList) {
				JSONObject newObject = Utils.getJsonObjectFromValue(id, now);
				if (newObject != null) {
					storeBuffer.put(newObject);
				}
			}
			Utils.storeNotificationList(context, Utils.convertJSON2String(storeBuffer));
		} else {
			JSONArray storedJsonArray = Utils.convertString2JSON(notificationListStringJSON);

			for (Integer receivedId : receivedIdList) {
				boolean found = false;
				// Each stored object maps an id string to its timestamp. This check runs before
				// the pruning below, so an expired entry still counts as found here.
				for (int i = 0; i < storedJsonArray.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) storedJsonArray.get(i);
						Long date = (Long) jsonObject.opt(String.valueOf(receivedId));
						if (date != null) {
							found = true;
							break;
						}
					} catch (JSONException e) {
						Log.e(TAG, "Unable to get JSON object");
						continue;
					}
				}
				if(found == true) {
					denialList.add(receivedId);
				} else {
					JSONObject newJsonObject = Utils.getJsonObjectFromValue(receivedId, now);
					// New ids get the current time, so they survive the pruning pass.
					storedJsonArray.put(newJsonObject);
				}
			}

			JSONArray newStoredJsonArray = new JSONArray();
			for (int i = 0; i < storedJsonArray.length(); i++) {
				try {
					JSONObject jsonObject = (JSONObject) storedJsonArray.get(i);
					Iterator<String> keysIterator = jsonObject.keys();
					while (keysIterator.hasNext()) {
						String key = keysIterator.next();
						Long dateToCompare = (Long) jsonObject.get(key);
						// An entry saved 8 days ago is 691,200,000 ms old, which is not below TTL,
						// so it is dropped.
						if ((now - dateToCompare) < TTL) {
							Log.d(TAG, "Notification record is withing it's TTL. Keeping in list. Id=" + key);
							newStoredJsonArray.put(jsonObject);
						} else {
							Log.d(TAG, "Notification record has passed it's TTL. Removing from list. Id=" + key);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "Unable to get JSON object");
					continue;
				}
			}
			// The pruned list replaces the stored one before any denial is sent.
			Utils.storeNotificationList(context, Utils.convertJSON2String(newStoredJsonArray));
			
			if (!denialList.isEmpty()) {
				sendDenial(context, denialList, askingApplication);
			}
		}
	}

	private void sendDenial(final Context context, final ArrayList<Integer> denialList, final String askingApplication) {

		final int numberOfDenials = denialList.size();

		String intentAction;
		// With no asking application, a fixed DENIAL action is used; otherwise the asking
		// application's code itself becomes the intent action.
		if (askingApplication == null || askingApplication.equals("")) {
			intentAction = "pt.sapo.mobile.android.intent.action.DENIAL";
		} else {
			intentAction = askingApplication;
		}
		Intent denial = new Intent(intentAction);
		denial.putExtra("TotalIds", numberOfDenials);
		for (int i = 0; i < numberOfDenials; i++) {
			denial.putExtra(String.valueOf(i), denialList.get(i));
		}

		context.sendBroadcast(denial);
	}
}
