package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.MovieDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.ParallaxTabsViewPagerFragment;

/**
 * "Mais Vistos" shows the posters of the box office, highest first, three to a row; a poster
 * opens its movie.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxOfficeTest extends WithStandIns {

	@Test
	public void postersInBoxOfficeOrder() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		final MainFragmentActivity activity = Screens.launch();
		// Drawer position 2 is "Mais Vistos".
		Lists.openFromDrawer(activity, 2);
		assertTrue(Screens.content(activity) instanceof ParallaxTabsViewPagerFragment);
		// The first child fragment is the tab holding the list.
		final Fragment tab = Screens.content(activity).getChildFragmentManager().getFragments().get(0);
		// Rows are counted per film title, not per grid row: four films across two grid rows.
		Screens.await("the box office", () -> Lists.rows(tab).size() == 4);
		assertEquals(asList("Os Ursos Viajantes", "Horizonte Vermelho", "Comboio da Noite", "Rio Acima"), Lists.rows(tab));

		// The first row holds the three best, each cell showing its poster from the image server.
		final ListView list = Lists.list(tab).getListView();
		// Null until the first grid row is laid out. The first and third cells both loaded means
		// the whole first row did.
		Screens.await("the posters", () -> poster(list, 0) != null && poster(list, 0).getDrawable() instanceof BitmapDrawable
				&& poster(list, 2).getDrawable() instanceof BitmapDrawable);

		((View) poster(list, 0).getParent()).performClick();
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof MovieDetailFragment);
		// 131 is the id of "Os Ursos Viajantes", the same one HomeTest's first card opens.
		assertEquals(131L, Screens.content(activity).getArguments().getLong(activity.getString(R.string.detail_movie_id)));
	}

	/** The poster in the given cell of the grid's first row (after the list's dummy header). */
	private static ImageView poster(ListView list, int cell) {
		// With one header and nothing scrolled, this is child 1. Scrolled past the header (first
		// visible 1), it is child 0.
		ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// Null before layout or when the row has fewer cells than asked for.
		if (row == null || row.getChildCount() <= cell) {
			return null;
		}
		return (ImageView) row.getChildAt(cell).findViewById(R.id.movie_poster);
	}
}
