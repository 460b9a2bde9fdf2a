package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.TheaterListController;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.MovieDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.TheaterDetailFragment;
import standin.StandIns;

/**
 * "Salas" lists the theaters of the chosen districts by name, each with its count of films and
 * up to three posters; the search narrows the list; a row opens the theater, a poster the movie.
 */
@RunWith(RobolectricTestRunner.class)
public class TheatersTest extends WithStandIns {

	@Test
	public void listsTheatersAndSearches() throws Exception {
		// Two districts are chosen, so the list holds the theaters of both of them.
		CinemaApp.setActiveLocationChoices("11,13,");
		final MainFragmentActivity activity = Screens.launch();
		// Drawer entry 4 is the theaters category. The first child fragment of its content is the
		// list controller, as the next assert checks.
		Lists.openFromDrawer(activity, 4);
		final Fragment controller = Screens.content(activity).getChildFragmentManager().getFragments().get(0);
		assertTrue(controller instanceof TheaterListController);
		// The tab page is created with the category's main-content flag.
		assertTrue(controller.getArguments().containsKey("is_main_content"));
		Screens.await("the theaters", () -> Lists.rows(controller).size() == 4);
		assertEquals(asList("Cinema Avenida", "Cinema Boavista", "Cinema Ribeira", "Cinema Tejo"), Lists.rows(controller));

		ListView list = Lists.list(controller).getListView();
		// Adapter positions count the list's header views, so the first theater is at
		// getHeaderViewsCount(), not 0.
		View avenida = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(asList("Cinema Avenida\n4 filmes", "Ver sessões", "O Pequeno Dragão", "Comboio da Noite",
				"Horizonte Vermelho"), Screens.texts(avenida));
		View boavista = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("Cinema Boavista\n3 filmes", Screens.texts(boavista).get(0));

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar_dummy);
		SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search));
		search.setQuery("rib", false);
		Screens.await("the search result", () -> Lists.rows(controller).equals(asList("Cinema Ribeira")));
		// The short list still asks for its next page, and each answer queries the search again:
		// the search is over once the stand-ins hear nothing more for about a second.
		final int[] quiet = { StandIns.server().getRequestCount(), 0 };
		// quiet[0] holds the last request count seen and quiet[1] the polls in a row without a new
		// request. Any new request resets quiet[1] to 0, and 15 quiet polls end the wait.
		Screens.await("the search's page requests to end", () -> {
			int count = StandIns.server().getRequestCount();
			quiet[1] = count == quiet[0] ? quiet[1] + 1 : 0;
			quiet[0] = count;
			return quiet[1] >= 15;
		});
		search.setQuery("", false);
		Screens.await("all theaters again", () -> Lists.rows(controller).size() == 4);

		// This row view was built before the search and still opens theater 1.
		avenida.findViewById(R.id.see_more).performClick();
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof TheaterDetailFragment);
		assertEquals(1L, Screens.content(activity).getArguments().getLong(activity.getString(R.string.detail_theater_id)));
		// Back returns to the list before the poster is tried.
		activity.onBackPressed();
		Screens.settle();

		((ViewGroup) avenida.findViewById(R.id.top_box_row)).getChildAt(1).performClick();
		// A poster in the row's top box opens its movie, here id 111.
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof MovieDetailFragment);
		assertEquals(111L, Screens.content(activity).getArguments().getLong(activity.getString(R.string.detail_movie_id)));
	}

	/** A text change the search view reports after its tab was torn down changes nothing. */
	@Test
	public void searchOfATabTornDownDoesNothing() throws Exception {
		CinemaApp.setActiveLocationChoices("11,13,");
		// A new process starts on the first category; the activity keeps it in static state.
		ReflectionHelpers.setStaticField(MainFragmentActivity.class, "activeCategoryIndex", 0);
		final MainFragmentActivity activity = Screens.launch();
		Lists.openFromDrawer(activity, 4);
		final Fragment controller = Screens.content(activity).getChildFragmentManager().getFragments().get(0);
		Screens.await("the theaters", () -> Lists.rows(controller).size() == 4);
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar_dummy);
		SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search));

		// "Mais Vistos" replaces the pager's tabs, and the theaters' tab goes with them.
		Lists.openFromDrawer(activity, 2);
		assertFalse(controller.isAdded());
		// The search view was taken before the tab was torn down, so this query reaches a
		// controller that is no longer added.
		search.setQuery("rib", false);
		Screens.settle();
		// The category stays on "Mais Vistos", index 2.
		assertEquals(2, activity.getActiveCategoryIndex());
	}
}
