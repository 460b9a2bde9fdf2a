package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.MenuFragment;
import standin.AnalyticsBroker;

/**
 * The home's page events reach the analytics broker (over HTTPS, through the proxy) with the
 * attributes the app and the kit set; an event made offline is kept on the device and delivered
 * with the next dispatch once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDeliveryTest extends WithStandIns {

	/**
	 * Each CDATA section of a batch holds one event's JSON. Non-greedy matching keeps several
	 * events in one batch apart, and DOTALL lets an event span lines.
	 */
	private static final Pattern EVENT = Pattern.compile("<!\\[CDATA\\[(.*?)\\]\\]>", Pattern.DOTALL);

	@BeforeClass
	public static void prepareStandIns() {
		// Only this class's batches are searched, because event() returns the first match across
		// everything received.
		AnalyticsBroker.clear();
	}

	@Test
	public void pageEventsReachTheBrokerAndOfflineOnesFollowLater() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		final MainFragmentActivity activity = Screens.launch();

		// Online: the home's page view arrives with the app's and the kit's attributes.
		Screens.await("the home's page view at the broker", () -> atBroker(activity, "page_view", "Destaques"));
		JsonNode view = event("page_view", "Destaques");
		assertEquals("metric", view.get("type").getTextValue());
		assertEquals(activity.getString(R.string.sapokit_analytics_domain), view.get("domain").getTextValue());
		JsonNode attributes = view.get("string_attributes");
		assertEquals("click", attributes.get("action").getTextValue());
		assertEquals("pt.sapo.mobile.android.cinema", attributes.get("app_id").getTextValue());
		assertEquals(activity.getString(R.string.sapokit_analytics_app_name), attributes.get("app_name").getTextValue());
		assertEquals("Android", attributes.get("platform").getTextValue());
		// The home's event has no sub-section; the drawer event below carries "menu".
		assertNull(attributes.get("sub_section"));
		// The session id changes per run, so only its presence is checked.
		assertNotNull(view.get("distinct_attributes").get("session_id"));
		assertNotNull(event("page_request", "Destaques"));

		// Offline: opening the districts in the drawer makes an event that is kept on the device.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored later.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Same network type, now disconnected, so the kit sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				online.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		Screens.slideDrawer(activity, true);
		MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		ListView rows = (ListView) menu.getView().findViewById(android.R.id.list);
		// This click makes the "Localização" page request event.
		menu.getView().findViewById(R.id.location_label).performClick();
		Screens.await("the offline event kept on the device", () -> {
			// Offline, a dispatch cannot send, so the event ends up in a file. Dispatching on each
			// poll retries until that file exists.
			SapoAnalytics.getInstance(activity).dispatch();
			return keptBatches(activity) > 0;
		});
		// Nothing reached the broker while offline.
		assertNull(event("page_request", "Localização"));

		// Back online: the next event's dispatch delivers the kept one too.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The row at position 4 makes the "Salas" event awaited below. Its dispatch also carries
		// the kept batch.
		rows.getAdapter().getView(4, null, rows).performClick();
		Screens.await("the kept event at the broker", () -> atBroker(activity, "page_request", "Localização"));
		JsonNode kept = event("page_request", "Localização").get("string_attributes");
		assertEquals("menu", kept.get("sub_section").getTextValue());
		assertEquals("Lisboa", kept.get("action_detail").getTextValue());
		Screens.await("the next event at the broker", () -> atBroker(activity, "page_request", "Salas"));
		// Once delivered, no batch files remain.
		assertEquals(0, keptBatches(activity));
	}

	/**
	 * Asks the kit to send the events it holds, as the app does after each event (an event stored
	 * while a send is already under way waits for the next one), then looks for the event at the
	 * broker.
	 */
	private static boolean atBroker(MainFragmentActivity activity, String metric, String section) throws IOException {
		SapoAnalytics.getInstance(activity).dispatch();
		return event(metric, section) != null;
	}

	/** The first event the broker received with this metric and section, or null. */
	private static JsonNode event(String metric, String section) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		for (String batch : AnalyticsBroker.received()) {
			Matcher matcher = EVENT.matcher(batch);
			while (matcher.find()) {
				JsonNode event = mapper.readTree(matcher.group(1));
				// Events without a section attribute are skipped rather than dereferenced.
				JsonNode eventSection = event.get("string_attributes").get("section");
				if (eventSection == null || !section.equals(eventSection.getTextValue())) {
					continue;
				}
				// An event can list several metrics; any one with the name matches.
				for (JsonNode eventMetric : event.get("metrics")) {
					if (metric.equals(eventMetric.get("name").getTextValue())) {
						return event;
					}
				}
			}
		}
		return null;
	}

	/** The batches the kit keeps in the app's files to send later. */
	private static int keptBatches(Context context) {
		List<String> kept = new ArrayList<String>();
		for (String name : context.getFilesDir().list()) {
			// Only the kit's batch files count, not other files of the app.
			if (name.startsWith("AnalyticsFile")) {
				kept.add(name);
			}
		}
		return kept.size();
	}
}
