package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.MenuFragment;
import standin.StandIns;

/**
 * A drawer row switches the category and the toolbar's title; districts changed
 * in the drawer take effect when it closes; back closes the drawer, walks the category history,
 * then asks once and leaves on the second press.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends WithStandIns {

	private static MockWebServer server;

	@BeforeClass
	public static void prepareStandIns() {
		// The server is shared by the class; the test drains and reads its requests.
		server = StandIns.server();
	}

	@Test
	public void drawerDistrictsAndBack() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		MainFragmentActivity activity = Screens.launch();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		ListView rows = (ListView) menu.getView().findViewById(android.R.id.list);

		// The last row ("Sobre") has its own layout, so the list recycles it apart from the others.
		ListAdapter entries = rows.getAdapter();
		assertEquals(2, entries.getViewTypeCount());
		assertTrue(entries.getItemViewType(entries.getCount() - 1) != entries.getItemViewType(0));

		// The "cartaz" row shows its category and is highlighted.
		Screens.slideDrawer(activity, true);
		// Row 3 is "Em Cartaz", the plain category.
		rows.getAdapter().getView(3, null, rows).performClick();
		Screens.frames(activity);
		assertEquals(3, activity.getActiveCategoryIndex());
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		TextView label = (TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.category_label);
		// The active row's label takes the action bar colour.
		assertEquals(activity.getResources().getColor(R.color.action_bar_main), label.getCurrentTextColor());
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar_dummy);
		assertEquals("Em Cartaz", String.valueOf(toolbar.getTitle()));

		// After that plain category, the "salas" tab category shows its own title.
		Screens.slideDrawer(activity, true);
		rows.getAdapter().getView(4, null, rows).performClick();
		Screens.frames(activity);
		assertEquals(4, activity.getActiveCategoryIndex());
		assertEquals("Salas", String.valueOf(toolbar.getTitle()));

		// Porto is added in the drawer; the content reloads for both when the drawer closes.
		Screens.slideDrawer(activity, true);
		TextView locationLabel = (TextView) menu.getView().findViewById(R.id.location_label);
		locationLabel.performClick();
		Screens.settle();
		ListView districts = ((LocaleFragment) menu.getChildFragmentManager().findFragmentByTag("locale")).getListView();
		// Passing 13 as both position and id picks Porto, whose id is then added to the stored
		// choices.
		districts.performItemClick(null, 13, 13);
		assertEquals("11,13,", CinemaApp.getActiveLocationChoices());
		assertTrue(locationLabel.getText().toString(), locationLabel.getText().toString().contains("Porto"));
		// Requests made before the drawer closes are drained, so the wait below sees only the
		// reload.
		while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) {
		}
		Screens.slideDrawer(activity, false);
		// This passes if any request read from here on contains both district ids.
		Screens.await("a request for both districts", () -> lastRequestNames("districtIds=11,13,"));

		// Back closes the drawer, then returns to the previous category.
		Screens.slideDrawer(activity, true);
		// With the drawer open, back only closes it; the category stays 4.
		activity.onBackPressed();
		Screens.frames(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		// The history runs 4 → 3 → 0, with category 0 as the root.
		activity.onBackPressed();
		Screens.settle();
		assertEquals(3, activity.getActiveCategoryIndex());
		activity.onBackPressed();
		Screens.settle();
		assertEquals(0, activity.getActiveCategoryIndex());

		// At the root the first back only asks; the second leaves for the home screen.
		activity.onBackPressed();
		// The first back at the root shows the toast and starts nothing.
		assertEquals("Pressione outra vez para sair.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onBackPressed();
		// The second back starts the home screen.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	private static boolean lastRequestNames(String part) throws InterruptedException {
		RecordedRequest request;
		// Each request read is consumed; a 10 ms gap with no request ends the scan and returns
		// false.
		while ((request = server.takeRequest(10, TimeUnit.MILLISECONDS)) != null) {
			if (request.getRequestLine().contains(part)) {
				return true;
			}
		}
		return false;
	}
}
