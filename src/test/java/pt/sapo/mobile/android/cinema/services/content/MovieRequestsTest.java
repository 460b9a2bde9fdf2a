/*
 * Runs each movie request through ContentRecorder.perform against the StandIns servers and
 * compares the movie ids it delivers. The active location choice switches the district for the
 * playing list. Premiere start and end dates go in as fragment arguments, keyed by string
 * resources. The box-office request takes neither. The ids helper maps a movie list to its ids in
 * order and is shared with ContentRequestRulesTest.
 */
package pt.sapo.mobile.android.cinema.services.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_METHOD;

/**
 * The movie lists (playing, premieres, box office) fetch, store and deliver the stand-in's rows
 * for the districts and dates asked.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieRequestsTest extends WithStandIns {

	@Test
	public void playingPremieresAndTopBoxFollowTheirParameters() throws Exception {
		ContentRecorder listener = new ContentRecorder();

		// With "11," the playing list gives five ids in this order; "13," gives the same five plus
		// 151 at the end, and both are checked as ordered lists.
		CinemaApp.setActiveLocationChoices("11,");
		assertEquals(asList(111L, 121L, 101L, 141L, 131L), ids(listener.<Movie> perform(GetMoviesRequest.class, REQUEST_METHOD.NEW)));
		CinemaApp.setActiveLocationChoices("13,");
		assertEquals(asList(111L, 121L, 101L, 141L, 131L, 151L), ids(listener.<Movie> perform(GetMoviesRequest.class, REQUEST_METHOD.NEW)));

		// The windows are built from the current cinema week's Thursday, so they follow today's
		// date: this week runs from week to week + 6 days, the previous one from week − 7 days to
		// week − 1 day.
		long week = Utils.getCinemaWeek(new Date()).getTime();
		long days = TimeUnit.DAYS.toMillis(1);
		String start = CinemaApp.getAppContext().getString(R.string.premiere_start_date);
		String end = CinemaApp.getAppContext().getString(R.string.premiere_end_date);
		listener.getArguments().putLong(start, week);
		listener.getArguments().putLong(end, week + 6 * days);
		// Compared as sets, so only which movies premiere this week counts, not their order.
		assertEquals(new HashSet<Long>(asList(101L, 141L)), new HashSet<Long>(ids(listener.<Movie> perform(PremiereRequest.class, REQUEST_METHOD.NEW))));
		listener.getArguments().putLong(start, week - 7 * days);
		listener.getArguments().putLong(end, week - days);
		assertEquals(asList(121L), ids(listener.<Movie> perform(PremiereRequest.class, REQUEST_METHOD.NEW)));

		// Box-office order 131, 121, 111, 151 is checked as a list.
		assertEquals(asList(131L, 121L, 111L, 151L), ids(listener.<Movie> perform(GetTopBoxRequest.class, REQUEST_METHOD.NEW)));
	}

	/**
	 * Keeps the input order, so callers can assert ordering.
	 */
	static List<Long> ids(List<Movie> movies) {
		List<Long> ids = new ArrayList<Long>();
		for (Movie movie : movies) {
			ids.add(movie.getId());
		}
		return ids;
	}
}
