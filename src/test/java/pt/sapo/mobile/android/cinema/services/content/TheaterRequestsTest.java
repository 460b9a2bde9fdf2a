/*
 * Walks one ContentRecorder through the theater flows in sequence, since each step leaves
 * arguments and stored rows for the next. The flow runs the list request for a district, then the
 * single-theater request for id 3, then the sessions request with that id still in the arguments,
 * then the movie request for id 101. Between requests it queries the stored rows directly through
 * the DAO session to see what each parse wrote. Last, it obtains a GetMovieRequest from
 * ContentRequest.perform and feeds parseResponse a literal JSON tree. This checks how theaters
 * with and without show times are stored.
 */
package pt.sapo.mobile.android.cinema.services.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheaterDao;
import pt.sapo.mobile.android.cinema.db.src_gen.SessionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_METHOD;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_TYPE;

/**
 * The theater requests and the movie detail request fetch, store and deliver the stand-in's rows
 * for the districts and ids asked; a theater's details keep its sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class TheaterRequestsTest extends WithStandIns {

	@Test
	public void theatersSessionsAndMovieFollowTheirParameters() throws Exception {
		ContentRecorder listener = new ContentRecorder();

		CinemaApp.setActiveLocationChoices("11,");
		List<Theater> lisbon = listener.perform(GetTheatersRequest.class, REQUEST_METHOD.NEW);
		assertEquals(asList("Cinema Avenida", "Cinema Tejo"), names(lisbon));
		assertEquals(Integer.valueOf(4), lisbon.get(0).getMovieCount());
		CinemaApp.setActiveLocationChoices("13,");
		// A new location choice changes the district queried by the next request on the same
		// listener.
		assertEquals(asList("Cinema Boavista", "Cinema Ribeira"), names(listener.<Theater> perform(GetTheatersRequest.class, REQUEST_METHOD.NEW)));

		// detail_theater_id stays in the arguments for the theater, sessions and second theater
		// requests that follow.
		listener.getArguments().putLong(CinemaApp.getAppContext().getString(R.string.detail_theater_id), 3L);
		assertEquals(asList("Cinema Ribeira"), names(listener.<Theater> perform(GetTheaterRequest.class, REQUEST_METHOD.NEW)));

		// The rows are movie–theater links; only their movie ids are collected, so repeats
		// collapse in the set.
		List<MovieTheater> links = listener.perform(GetSessionsRequest.class, REQUEST_METHOD.NEW);
		HashSet<Long> shown = new HashSet<Long>();
		for (MovieTheater link : links) {
			shown.add(link.getMovieId());
		}
		assertEquals(new HashSet<Long>(asList(101L, 121L, 141L, 151L)), shown);
		SessionDao sessions = CinemaApp.getDaoSession().getSessionDao();
		// After these requests theater 3 has stored sessions and theater 1 has none.
		assertFalse(sessions.queryBuilder().where(SessionDao.Properties.TheaterId.eq(3L)).list().isEmpty());
		assertTrue(sessions.queryBuilder().where(SessionDao.Properties.TheaterId.eq(1L)).list().isEmpty());
		// The theater's own details replace its sessions with the ones it is sent, not with none.
		long theaterSessions = sessions.queryBuilder().where(SessionDao.Properties.TheaterId.eq(3L)).count();
		// Fetching theater 3 again must leave its session count exactly as before.
		listener.perform(GetTheaterRequest.class, REQUEST_METHOD.NEW);
		assertEquals(theaterSessions, sessions.queryBuilder().where(SessionDao.Properties.TheaterId.eq(3L)).count());

		// detail_movie_id is added beside the theater id already in the arguments.
		listener.getArguments().putLong(CinemaApp.getAppContext().getString(R.string.detail_movie_id), 101L);
		List<Movie> movie = listener.perform(GetMovieRequest.class, REQUEST_METHOD.NEW);
		assertEquals(asList(101L), MovieRequestsTest.ids(movie));
		assertEquals("O Pequeno Dragão", movie.get(0).getAltTitle());
		// The synopsis is stored in its own table keyed by the movie id and must not be empty.
		assertTrue(CinemaApp.getDaoSession().getMovieSynopsisDao().load(101L).getSynopsis().length() > 0);

		// A theater listed for the movie without show times keeps its link and has no sessions.
		GetMovieRequest request = (GetMovieRequest) ContentRequest.perform(GetMovieRequest.class, listener,
				REQUEST_METHOD.NEW, Request.Priority.IMMEDIATE, REQUEST_TYPE.NETWORK, null, false);
		// The request comes back from ContentRequest.perform with REQUEST_TYPE.NETWORK;
		// parseResponse then gets a tree in which theater 1 has no ShowTimes and theater 3 has one
		// show time.
		request.parseResponse(CinemaApp.getObjectMapper().readTree("{\"GetMovieByIdResult\": {\"Id\": 101, \"TheaterShowTimes\": ["
				+ "{\"Theater\": {\"Id\": 1, \"Name\": \"Cinema Avenida\"}},"
				+ "{\"Theater\": {\"Id\": 3, \"Name\": \"Cinema Ribeira\"}, \"ShowTimes\": {\"ShowTime\": [{\"TimeStart\": \"2026-12-13T21:30:00Z\"}]}}]}}"));
		// Theater 1 still gets its link to movie 101 though it has no show times.
		assertEquals(1, CinemaApp.getDaoSession().getMovieTheaterDao().queryBuilder()
				.where(MovieTheaterDao.Properties.TheaterId.eq(1L), MovieTheaterDao.Properties.MovieId.eq(101L)).count());
		assertEquals(0, sessions.queryBuilder().where(SessionDao.Properties.TheaterId.eq(1L)).count());
		// Exactly one session for theater 3 and movie 101 after the parse, matching the single
		// show time in the JSON, whatever the sessions request stored for that pair before.
		assertEquals(1, sessions.queryBuilder().where(SessionDao.Properties.TheaterId.eq(3L), SessionDao.Properties.MovieId.eq(101L)).count());
	}

	/**
	 * Keeps the input order, so the asserted name lists also check ordering.
	 */
	private static List<String> names(List<Theater> theaters) {
		List<String> names = new ArrayList<String>();
		for (Theater theater : theaters) {
			names.add(theater.getName());
		}
		return names;
	}
}
