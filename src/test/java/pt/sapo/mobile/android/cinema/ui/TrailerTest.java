/*
 * Launches the main activity in landscape, waits for the home screen's premiere to show its
 * trailer button, clicks it, checks the video screen it opens and then goes back. The helper film
 * turns the premiere title read from the screen into its entry in CinemaData.FILMS. That lets the
 * expected video URL be built from the film's trailer field rather than written out by hand.
 */
package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.VideoDetailFragment;
import standin.CinemaData;
import standin.CinemaData.Film;

/**
 * With the phone held in landscape, the home premiere's trailer button opens the player: its
 * VideoView plays the video file URL made from the trailer's name, the action bar hides while it
 * plays and comes back on leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TrailerTest extends WithStandIns {

	@Test
	public void trailerPlaysTheVideoFileWithoutActionBar() throws Exception {
		// One district id, comma-terminated like the other tests' choices, set before launch so
		// the home screen loads for it.
		CinemaApp.setActiveLocationChoices("11,");
		MainFragmentActivity activity = Screens.launch();
		final View home = Screens.content(activity).getView();
		// The title is read only after this wait, once the premiere's data has reached the screen.
		Screens.await("the premiere", () -> home.findViewById(R.id.trailer_button).getVisibility() == View.VISIBLE);
		String title = ((TextView) home.findViewById(R.id.estreia_title)).getText().toString();
		// Baseline for the check after the click: only a bar that showed before can prove the
		// player hid it.
		assertTrue(activity.getSupportActionBar().isShowing());

		home.findViewById(R.id.trailer_button).performClick();
		// Runs the pending fragment transaction so the content checked next is the player screen.
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof VideoDetailFragment);
		ShadowVideoView player = shadowOf((VideoView) Screens.content(activity).getView().findViewById(R.id.videoView));
		assertEquals("http://videos.sapo.pt/" + film(title).trailer + "/mov/1", player.getVideoURIString());
		// START means the shadow saw playback begin without any further tap.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertFalse(activity.getSupportActionBar().isShowing());

		// Back pops the player, and settle runs that pop before the action bar is checked again.
		activity.onBackPressed();
		Screens.settle();
		assertTrue(activity.getSupportActionBar().isShowing());
	}

	/**
	 * Matches on altTitle, the field the home screen's title is compared with; an unknown title
	 * fails with an AssertionError naming it.
	 */
	private static Film film(String title) {
		for (Film film : CinemaData.FILMS) {
			if (film.altTitle.equals(title)) {
				return film;
			}
		}
		throw new AssertionError("no film " + title);
	}
}
