/*
 * Creates Services with its plain constructor, never assigning a field, and checks that each
 * annotated field reads as the very instance the application's getSystemService returns for the
 * matching service name; assertSame requires identity, not equality.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.sapokit.annotation.Inject;

/**
 * A field carrying @Inject reads as the application's system service of its type.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectSystemServicesTest {

	static class Services {
		@Inject
		ConnectivityManager connectivity;

		@Inject
		NotificationManager notifications;
	}

	@Test
	public void injectedFieldsGetTheirSystemServices() {
		Application app = RuntimeEnvironment.getApplication();
		Services services = new Services();

		// The service names are chosen to match each field's declared type.
		assertSame(app.getSystemService(Context.CONNECTIVITY_SERVICE), services.connectivity);
		assertSame(app.getSystemService(Context.NOTIFICATION_SERVICE), services.notifications);
	}
}
