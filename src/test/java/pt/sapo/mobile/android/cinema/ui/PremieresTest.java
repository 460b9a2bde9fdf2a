/*
 * Opens the premieres pager from drawer row 1, checks its four tab titles, then taps each tab and
 * compares its film titles and date header against the week computed from CinemaData.now().
 */
package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.PremieresControllerFragment;
import standin.CinemaData;

/**
 * "Estreias" has four week tabs (last week, this week, next week, the week after); each lists
 * only the films released that week, under the date of the week's premiere day.
 */
@RunWith(RobolectricTestRunner.class)
public class PremieresTest extends WithStandIns {

	/**
	 * The titles are listed in strip order, so index 0 is last week and index 3 is the week after
	 * next.
	 */
	private static final List<String> TABS = asList("SEMANA PASSADA", "ESTA SEMANA", "PRÓXIMA SEMANA", "BREVEMENTE");

	@Test
	public void eachWeekTabListsItsPremieres() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		final MainFragmentActivity activity = Screens.launch();
		// Drawer row 1 opens the "Estreias" pager.
		Lists.openFromDrawer(activity, 1);
		final Fragment pager = Screens.content(activity);
		assertTrue(pager instanceof PremieresControllerFragment);
		// The strip holding the tab views is the first child of the indicator.
		ViewGroup strip = (ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(TABS, Screens.texts(strip));

		List<List<String>> premieres = asList(asList("Horizonte Vermelho"), asList("O Pequeno Dragão", "O Silêncio do Mar"),
				asList("Sinal Perdido"), asList("A Raposa de Corda"));
		// cinemaWeek gives the premiere day of the current week, which each header is offset from.
		LocalDate thisWeek = CinemaData.cinemaWeek(CinemaData.now().toLocalDate());
		DateTimeFormatter header = DateTimeFormatter.ofPattern("d 'de' MMMM yyyy", new Locale("pt", "PT"));
		for (int week = 0; week < 4; week++) {
			strip.getChildAt(week).performClick();
			// frames lets the pager scroll to the tapped tab and create its page.
			Screens.frames(activity);
			// The page is found by its "tabTitle" argument, since pager children need not follow
			// tab order.
			final Fragment tab = tab(pager, TABS.get(week));
			Screens.await("the premieres of " + TABS.get(week), () -> !Lists.rows(tab).isEmpty());
			assertEquals(premieres.get(week), Lists.rows(tab));
			// Tab index week maps to plusWeeks(week - 1), so tab 0 shows the previous premiere
			// day; the list's first visible text is that date, formatted in Portuguese.
			assertEquals(header.format(thisWeek.plusWeeks(week - 1)), Screens.texts(Lists.list(tab).getListView()).get(0));
		}
	}

	private static Fragment tab(Fragment pager, String title) {
		for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
			// Only added fragments count, and they must carry a "tabTitle" argument equal to the
			// title; null is returned when none matches.
			if (tab != null && tab.isAdded() && title.equals(tab.getArguments().getString("tabTitle"))) {
				return tab;
			}
		}
		return null;
	}
}
