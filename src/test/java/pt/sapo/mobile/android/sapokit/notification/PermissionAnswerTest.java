/*
 * Sends the permission broadcast the way another application would, then checks what the kit keeps
 * in its notification preferences and what it broadcasts back. Each ask carries ApplicationCode,
 * TotalIds and the ids under the keys "0", "1", and so on. The recorded ids are read back as a
 * JSON array, which defaults to empty.
 */
package pt.sapo.mobile.android.sapokit.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another application asking about notifications gets them recorded, and a denial broadcast for
 * those already recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionAnswerTest {

	private static final String ASKING_APPLICATION = "pt.example.other.BROADCAST";

	@Test
	public void recordedNotificationIsDeniedToTheAskingApplication() throws JSONException {
		Application app = RuntimeEnvironment.getApplication();

		app.sendBroadcast(ask(11, 12));
		// Broadcast receivers run on the main looper, so it is idled before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, recorded(app).length());

		app.sendBroadcast(ask(12, 13));
		shadowOf(Looper.getMainLooper()).idle();
		// Ids 11 and 12 from the first ask plus 13 from the second make three; 12 is not stored
		// twice.
		assertEquals(3, recorded(app).length());

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The denial is the last broadcast sent. Its action is the asking application's code, and
		// it lists only 12, the one id that was already recorded.
		Intent denial = broadcasts.get(broadcasts.size() - 1);
		assertEquals(ASKING_APPLICATION, denial.getAction());
		assertEquals(1, denial.getIntExtra("TotalIds", 0));
		assertEquals(12, denial.getIntExtra("0", 0));
	}

	private static Intent ask(int... ids) {
		Intent intent = new Intent("pt.sapo.mobile.android.intent.action.PERMISSION");
		intent.putExtra("ApplicationCode", ASKING_APPLICATION);
		intent.putExtra("TotalIds", ids.length);
		for (int i = 0; i < ids.length; i++) {
			intent.putExtra(String.valueOf(i), ids[i]);
		}
		return intent;
	}

	private static JSONArray recorded(Context context) throws JSONException {
		return new JSONArray(context.getSharedPreferences(Utils.NOTIFICATIONS_PREFS_NAME, Context.MODE_PRIVATE)
				.getString(Utils.SHAREDPREFS_KEY_NOTIFICATION_JSON, "[]"));
	}
}
