/*
 * Checks that the "Em Cartaz" list shows the titles for district 11 and that typing in the toolbar
 * search filters the list, leaving it empty with a message when nothing matches.
 */
package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.MovieListController;

/**
 * "Em Cartaz" lists, by title, the films with sessions in the chosen district; the search
 * narrows the list, and a search that matches nothing says so.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesShowingTest extends WithStandIns {

	@Test
	public void listsFilmsShowingAndSearches() throws Exception {
		// Only district 11 is chosen, which fixes the five titles expected.
		CinemaApp.setActiveLocationChoices("11,");
		final MainFragmentActivity activity = Screens.launch();
		// Drawer row 3 opens the "Em Cartaz" category.
		Lists.openFromDrawer(activity, 3);
		final Fragment controller = Screens.content(activity);
		assertTrue(controller instanceof MovieListController);
		Screens.await("the films showing", () -> Lists.rows(controller).size() == 5);
		assertEquals(asList("Comboio da Noite", "Horizonte Vermelho", "O Pequeno Dragão", "O Silêncio do Mar",
				"Os Ursos Viajantes"), Lists.rows(controller));

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar_dummy);
		// The search item is performed first so that its SearchView is shown before a query is
		// set.
		toolbar.getMenu().performIdentifierAction(R.id.search, 0);
		Screens.settle();
		SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.search));
		// Passing false sets the text without submitting it, so the list narrows as the text
		// changes.
		search.setQuery("drag", false);
		Screens.await("the search result", () -> Lists.rows(controller).equals(asList("O Pequeno Dragão")));

		search.setQuery("zzz", false);
		// An empty result counts only when the list has no rows and the controller's view also
		// shows the no-data message.
		Screens.await("an empty search", () -> Lists.rows(controller).isEmpty()
				&& Screens.texts(controller.getView()).contains("Não há dados para a pesquisa."));
	}
}
