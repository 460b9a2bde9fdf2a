package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.MovieListController;
import standin.CinemaApi;
import standin.StandIns;

/**
 * On "Em Cartaz", an error of the server shows the error text and its retry button
 * loads the list; with a page size the list grows page by page until a short page ends it; a pull
 * fetches the list again; without a connection the stored rows are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ListStatesTest extends WithStandIns {

	/**
	 * Expected row order of the five films showing.
	 */
	private static final List<String> SHOWING = asList("Comboio da Noite", "Horizonte Vermelho", "O Pequeno Dragão",
			"O Silêncio do Mar", "Os Ursos Viajantes");

	private static MockWebServer server;

	@BeforeClass
	public static void prepareStandIns() {
		// Kept to read the requests the app makes.
		server = StandIns.server();
	}

	@AfterClass
	public static void resetStandIns() {
		// Runs even when the test fails, so later classes get answers from the server again.
		CinemaApi.offline = false;
	}

	@Test
	public void errorRetryPagesRefreshAndOffline() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		final MainFragmentActivity activity = Screens.launch();

		// The server fails: the error text and the retry button show.
		CinemaApi.offline = true;
		// Drawer position 3 is "Em Cartaz".
		Lists.openFromDrawer(activity, 3);
		final Fragment controller = Screens.content(activity);
		final View status = controller.getView().findViewById(R.id.message_layout);
		Screens.await("the error text", () -> Screens.texts(status).contains("Ocorreu um erro ao obter os conteúdos. Tente novamente."));
		assertTrue(status.findViewById(R.id.error_label).isShown());

		// Retry, now two films a page: pages follow one another until the short third one.
		CinemaApi.offline = false;
		((MovieListController) controller).setLimit(2);
		// Drains earlier requests, so the next call only sees the retry's.
		playingRequests();
		status.findViewById(R.id.refresh_button).performClick();
		// Four rows are two full pages of two.
		Screens.await("two pages", () -> Lists.rows(controller).size() == 4);
		assertEquals(asList("pageNumber=1&pageSize=2", "pageNumber=2&pageSize=2"), playingRequests());
		final ListView list = Lists.list(controller).getListView();
		// Scrolling to the end asks for the next page. Five films at two a page give 2, 2 and 1;
		// the short page of one ends paging and removes the footer.
		list.setSelection(list.getCount() - 1);
		Screens.await("the last page", () -> Lists.rows(controller).size() == 5 && list.getFooterViewsCount() == 0);
		assertEquals(SHOWING, Lists.rows(controller));
		// Only the first request since the last drain is checked, and it must be page 3.
		assertEquals(asList("pageNumber=3&pageSize=2"), playingRequests().subList(0, 1));

		// A pull asks the server again.
		((MovieListController) controller).onRefresh();
		Screens.await("a new first page", () -> playingRequests().contains("pageNumber=1&pageSize=2"));
		// The pull is done only once the spinner stops, whatever the request timing.
		Screens.await("the spinner to stop", () -> !((MovieListController) controller).isRefreshing());
		assertEquals(SHOWING, Lists.rows(controller));

		// Without a connection a new visit shows the stored rows.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Leaving and coming back gives a new list controller, which loads with no connection.
		Lists.openFromDrawer(activity, 0);
		Lists.openFromDrawer(activity, 3);
		final Fragment offline = Screens.content(activity);
		assertTrue(offline != controller && offline instanceof MovieListController);
		Screens.await("the stored rows", () -> Lists.rows(offline).size() == 5);
		assertEquals(SHOWING, Lists.rows(offline));
		// Empty: no request for the films showing was made while offline.
		assertEquals(new ArrayList<String>(), playingRequests());
	}

	/** The page parameters of the requests for the films showing since the last call. */
	private static List<String> playingRequests() throws InterruptedException {
		List<String> pages = new ArrayList<String>();
		RecordedRequest request;
		// Returns null once nothing arrives within 10 ms, so the loop drains every queued request.
		while ((request = server.takeRequest(10, TimeUnit.MILLISECONDS)) != null) {
			String line = request.getRequestLine();
			if (line.contains(CinemaApi.PLAYING_MOVIES)) {
				// The end index is the '&' after pageSize, so another parameter must follow it.
				// For "?pageNumber=2&pageSize=2&x=1" this keeps "pageNumber=2&pageSize=2".
				pages.add(line.substring(line.indexOf("pageNumber="), line.indexOf('&', line.indexOf("pageSize="))));
			}
		}
		return pages;
	}
}
