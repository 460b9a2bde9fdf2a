/*
 * Opens the premieres category from the drawer, picks the tab whose tabTitle argument is "ESTA
 * SEMANA" and waits for its two rows. It copies the movies out of that list's adapter into a new
 * PremiereListAdapter. It then renders the first two positions through a
 * StickyListHeadersListView, so each comes back as a WrapperView holding a header slot and an item
 * view. The expected date is computed from CinemaData's clock and cinema week, so the header check
 * holds whatever day the test runs.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.emilsjolander.components.stickylistheaders.WrapperView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.ui.Lists;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.Screens;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;
import standin.CinemaData;

/**
 * The premieres of this week's tab, shown through the premiere adapter in a sticky-header list: one
 * header, the day after the week's start, above rows with the title (and the original title of a
 * foreign film), genre and age rating.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiereListAdapterTest extends WithStandIns {

	@Test
	public void premieresUnderTheirDateHeader() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		MainFragmentActivity activity = Screens.launch();
		Lists.openFromDrawer(activity, 1);
		// The child fragment list can hold null slots, hence the null check; get() throws if no
		// tab has that title.
		Fragment thisWeek = Screens.content(activity).getChildFragmentManager().getFragments().stream()
				.filter(tab -> tab != null && "ESTA SEMANA".equals(tab.getArguments().getString("tabTitle"))).findFirst().get();
		// Waiting for both rows makes getSize below cover both premieres.
		Screens.await("this week's premieres", () -> Lists.rows(thisWeek).size() == 2);
		ListContentFragment list = Lists.list(thisWeek);
		List<Movie> movies = new ArrayList<Movie>();
		// Each loaded item is read back from the list's own adapter in order, so the new adapter
		// gets the same movies in the same order.
		for (int i = 0; i < list.getSize(); i++) {
			movies.add((Movie) ((ArrayAdapter<?>) list.getAdapter()).getItem(i));
		}

		PremiereListAdapter adapter = new PremiereListAdapter(activity, R.layout.movie_linear_entry, movies, list);
		list.setAdapter(adapter);
		StickyListHeadersListView sticky = new StickyListHeadersListView(activity);
		sticky.setAdapter(adapter);
		// Asking the sticky list's adapter, not ours, returns each row wrapped with its header
		// slot; positions 0 and 1 are the two premieres.
		WrapperView first = (WrapperView) sticky.getAdapter().getView(0, null, sticky);
		WrapperView second = (WrapperView) sticky.getAdapter().getView(1, null, sticky);

		// If cinemaWeek gives the 5th of a month, the header is for the 6th and reads "6 de", then
		// the Portuguese month name and the year.
		LocalDate day = CinemaData.cinemaWeek(CinemaData.now().toLocalDate()).plusDays(1);
		assertEquals(asList(DateTimeFormatter.ofPattern("d 'de' MMMM yyyy", new Locale("pt", "PT")).format(day)),
				Screens.texts(first.mHeader));
		// A null header on the second row shows that both premieres share one header id, so only
		// the section's first row carries it.
		assertNull(second.mHeader);
		// The original title goes on a second line only for the film that has one; genre and age
		// rating are joined by two spaces.
		assertEquals(asList("O Pequeno Dragão\nThe Little Dragon", "Animação  M/6"), Screens.texts(first.mItem));
		assertEquals(asList("O Silêncio do Mar", "Drama  M/12"), Screens.texts(second.mItem));
	}
}
