/*
 * Fetches theaters with the movies they show and writes them to the local database, along with
 * movie-theater links and, optionally, sessions. parseResponse finds the theater nodes and hands
 * each to parseTheatersWithMovies, which walks the movie list through parseMovie; the collected
 * lists are then stored in one call. A per-theater list of distinct main-version ids fills the
 * theater's first three playing-movie slots and its movie count. Subclasses change the URL, the
 * DAO read back and the conditions, and switch session parsing on through shouldFetchSessions.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheaterDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Session;
import pt.sapo.mobile.android.cinema.db.src_gen.SessionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.db.src_gen.TheaterDao;

public class GetTheatersRequest extends MoviesContentRequest {

	protected GetTheatersRequest(ContentListener response,
			Resources resources, Bundle args, REQUEST_METHOD method, REQUEST_TYPE type) {
		super(response, resources, args, method, type);
	}
	
	@Override
	protected String buildNetworkRequestURL() {
		Resources res = getResources();
		
		return Utils.composeRequest(
				res.getString(R.string.get_theaters),
				res.getString(R.string.json_param),
				new StringBuilder(res.getString(R.string.cinema_include_media)).append(Boolean.TRUE.toString()).toString(),
				new StringBuilder(res.getString(R.string.cinema_include_contributors)).append(Boolean.FALSE.toString()).toString(),
				new StringBuilder(res.getString(R.string.get_playing_movies_include_sessions)).append(Boolean.FALSE.toString()).toString(),
				CinemaApp.getActiveLocationChoices().equals("00,")
						? ""
						: new StringBuilder(res.getString(R.string.cinema_location_ids_param)).append(CinemaApp.getActiveLocationChoices()).toString());
	}
	
	@Override
	protected boolean shouldFetchSessions() {
		// Listing theaters leaves stored sessions untouched.
		return false;
	}
	
	@Override
	protected Integer parseResponse(JsonNode response) {
		// Called before any parsing, since the parse methods add to inherited lists such as
		// movieTheaters.
		instantiateDaoLists();
		
		if (response != null && response.size() > 0) {
			// findValue searches the whole tree for the first Theater field and, failing that, for
			// GetTheaterByIdResult, so both response shapes reach the same parsing.
			JsonNode theatersNode = response.findValue("Theater");
			if (theatersNode == null) {
				theatersNode = response.findValue("GetTheaterByIdResult");
			}
			if (theatersNode != null) {
				// A theater may come as a single object instead of an array, so both forms are
				// handled.
				if (theatersNode.isArray()) {
					for (JsonNode theaterNode : theatersNode) {
						parseTheatersWithMovies(theaterNode);
					}
				} else {
					parseTheatersWithMovies(theatersNode);
				}
			}
		}
		
		// Runs even when the response is null or empty.
		insertOrReplaceLists();
		
		// The result counts movie-theater links, not theaters: two theaters showing three movies
		// each return 6.
		return movieTheaters.size();
	}
	
	private void parseTheatersWithMovies(JsonNode theaterNode) {
		Theater theater = parseTheater(theaterNode);
		
		JsonNode moviesNode = theaterNode.findValue("MovieShowTimes");
		if (moviesNode == null) {
			moviesNode = theaterNode.findValue("MovieShowTimesList");
		}
		
		// Holds main-version ids in first-seen order. For example, movies with main ids 10, 10 and
		// 12 give [10, 12]: slot one gets 10, slot two gets 12, slot three stays as parsed, and
		// the count is 2.
		List<Long> uniqueMovies = new ArrayList<Long>();
		
		if (moviesNode != null) {
			if (moviesNode.isArray()) {
				for (JsonNode movieNode : moviesNode) {
					parseMovie(theater, movieNode, uniqueMovies);
				}
			} else {
				parseMovie(theater, moviesNode, uniqueMovies);
			}
		}
		// Slots already filled by the parsed theater are kept; only empty ones are filled from the
		// distinct movies.
		if (theater.getMoviePlaying1() == null) {
			theater.setMoviePlaying1((uniqueMovies.size() > 0) ? uniqueMovies.get(0) : null);
		}
		if (theater.getMoviePlaying2() == null) {
			if (uniqueMovies.size() > 1) {
				theater.setMoviePlaying2(uniqueMovies.get(1));
			}
		}
		if (theater.getMoviePlaying3() == null) {
			if (uniqueMovies.size() > 2) {
				theater.setMoviePlaying3(uniqueMovies.get(2));
			}
		}
		theater.setMovieCount(uniqueMovies.size());
	}

	private void parseMovie(Theater theater, JsonNode movieNode, List<Long> uniques) {
		// parseMovies may return null, and then the node adds nothing.
		Movie movie = parseMovies(movieNode.get("Movie"));
		if (movie != null) {
			// A main version id of 0, or none, means the movie is its own main version, so its own
			// id is used.
			Long mainId = movie.getMainVersionId() != null && movie.getMainVersionId() != 0 ? movie.getMainVersionId() : movie.getId();
			if (!uniques.contains(mainId)) {
				uniques.add(mainId);
				Log.e("Cinema", "Insert unique movie : " + movie.getTitle());
			}
			// Existing links for this theater and movie are deleted in the database right away,
			// while the new link is only queued in movieTheaters for the later store.
			List<MovieTheater> movieTheaters = mMovieTheaterDao.queryBuilder()
										.where(MovieTheaterDao.Properties.TheaterId.eq(theater.getId()), MovieTheaterDao.Properties.MovieId.eq(movie.getId()))
										.list();
			mMovieTheaterDao.deleteInTx(movieTheaters);
			
			MovieTheater movieTheater = new MovieTheater();
			// The link uses the movie's own id, not its main version id.
			movieTheater.setMovieId(movie.getId());
			movieTheater.setTheaterId(theater.getId());
			movieTheater.setDate(Utils.getCinemaWeek(new Date(System.currentTimeMillis())));
			
			this.movieTheaters.add(movieTheater);
			
			if (shouldFetchSessions()) {
				// Stored sessions for the pair are removed first, so sessions absent from this
				// response are not kept.
				List<Session> prevSessions = mSessionDao.queryBuilder()
						.where(SessionDao.Properties.TheaterId.eq(theater.getId()), SessionDao.Properties.MovieId.eq(movie.getId()))
						.list();
				mSessionDao.deleteInTx(prevSessions);
				
				JsonNode showTimeNode = movieNode.get("ShowTimes");
				// ShowTimes may wrap its entries in a ShowTime field; when it does, the inner node
				// is used.
				if (showTimeNode != null && showTimeNode.has("ShowTime")) {
					showTimeNode = showTimeNode.get("ShowTime");
				}
				if (showTimeNode != null) {
					if (showTimeNode.isArray()) {
						for (JsonNode showTime : showTimeNode) {
							parseSession(movie, theater, showTime);
						}
					} else if (showTimeNode.size() > 0) {
						parseSession(movie, theater, showTimeNode);
					}
				}
			}
		}
	}
	
	@Override
	public AbstractDao getDao() {
		return mTheaterDao;
	}
	
	@Override
	protected QueryBuilder order(QueryBuilder original) {
		return original.orderAsc(TheaterDao.Properties.Name);
	}
	
	@Override
	protected List<WhereCondition> getConditions() {
		return new ArrayList<WhereCondition>() {{
			String filter = (String) getArgument(R.string.search_filter);
			if (filter != null) {
				// With filter "mar", only theaters whose name contains "mar" are returned.
				add(TheaterDao.Properties.Name.like("%"+filter+"%"));
			}
		}};
	}
}
