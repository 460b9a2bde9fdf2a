/*
 * Starts with one stored district and waits until both the premiere and the box-office cards hold
 * text. It then follows each link and checks the screen or the active category index it leads to,
 * pressing back between steps. A second test loads a poster into an image view that has no parent.
 */
package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.MovieDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.DestaquesFragment;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

/**
 * A start with saved districts shows the home with a recent premiere and the three
 * best box-office films; a card opens the movie, "see more" opens the premieres and box-office
 * categories.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends WithStandIns {

	@Test
	public void homeShowsPremiereAndTopBoxAndLinksOn() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		final MainFragmentActivity activity = Screens.launch();
		assertTrue(Screens.content(activity) instanceof DestaquesFragment);
		final View home = Screens.content(activity).getView();
		final ViewGroup cards = (ViewGroup) home.findViewById(R.id.top_box_row);
		// Both the premiere title and the third card's text must be non-empty, because waiting on
		// only one could leave the other empty at the assertions below.
		Screens.await("the home's data", () -> Screens.text(home, R.id.estreia_title).length() > 0 && Screens.text(cards.getChildAt(2), R.id.info_text).length() > 0);

		// Any of three titles is accepted, so the test does not fix which recent premiere the home
		// chooses.
		assertTrue(asList("Horizonte Vermelho", "O Pequeno Dragão", "O Silêncio do Mar").contains(Screens.text(home, R.id.estreia_title)));
		List<String> cardTitles = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			cardTitles.add(Screens.text(cards.getChildAt(i), R.id.info_text));
		}
		// The cards follow box-office order, highest first, the same as the first three rows of
		// "Mais Vistos".
		assertEquals(asList("Os Ursos Viajantes", "Horizonte Vermelho", "Comboio da Noite"), cardTitles);

		cards.getChildAt(0).performClick();
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof MovieDetailFragment);
		// The first card opens movie 131, the same id that the first poster of the box-office grid
		// opens.
		assertEquals(131L, Screens.content(activity).getArguments().getLong(activity.getString(R.string.detail_movie_id)));
		activity.onBackPressed();
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof DestaquesFragment);

		// The home's view is looked up again after back rather than reusing home, which belongs to
		// the earlier view.
		Screens.content(activity).getView().findViewById(R.id.estreias_see_more).findViewById(R.id.see_more).performClick();
		Screens.settle();
		// Index 1 is the premieres category, 2 is box office and 0 is the home, as the back press
		// below shows.
		assertEquals(1, activity.getActiveCategoryIndex());
		activity.onBackPressed();
		Screens.settle();
		assertEquals(0, activity.getActiveCategoryIndex());
		Screens.content(activity).getView().findViewById(R.id.cartaz_see_more).findViewById(R.id.see_more).performClick();
		Screens.settle();
		assertEquals(2, activity.getActiveCategoryIndex());
	}

	/** The home's image view, built in code, loads its image before it is given a parent. */
	@Test
	public void imageViewBuiltInCodeLoadsBeforeItIsAdded() throws Exception {
		final PriorityNetworkImageView poster = new PriorityNetworkImageView(RuntimeEnvironment.getApplication());
		poster.setImageUrl("http://img.cinema-api.example/posters/131_300x450.jpg", Request.Priority.NORMAL, 450, 300, false, true);
		// The wait passes without the view ever being measured or attached.
		Screens.await("the poster", () -> poster.getDrawable() != null);
	}
}
