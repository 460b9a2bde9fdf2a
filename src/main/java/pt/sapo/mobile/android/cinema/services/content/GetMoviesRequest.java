/*
 * Fetches the list of movies now playing and reads it back from the local database. The URL asks
 * for media but not for contributors or sessions. Each parsed movie is flagged as having sessions
 * before the parent stores the lists. The local query then keeps only main-version movies with
 * that flag, optionally narrowed by a search term and sorted by alternate title.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;

public class GetMoviesRequest extends MoviesContentRequest {
	
	protected GetMoviesRequest(ContentListener response,
			Resources resources, Bundle args, REQUEST_METHOD method, REQUEST_TYPE type) {
		super(response, resources, args, method, type);
	}

	@Override
	protected String buildNetworkRequestURL() {
		Resources res = getResources();
		
		return Utils.composeRequest(
				res.getString(R.string.get_playing_movies),
				res.getString(R.string.json_param),
				new StringBuilder(res.getString(R.string.cinema_include_media)).append(Boolean.TRUE.toString()).toString(),
				new StringBuilder(res.getString(R.string.cinema_include_contributors)).append(Boolean.FALSE.toString()).toString(),
				new StringBuilder(res.getString(R.string.get_playing_movies_include_sessions)).append(Boolean.FALSE.toString()).toString(),
				CinemaApp.getActiveLocationChoices().equals("00,")
						? ""
						: new StringBuilder(res.getString(R.string.cinema_location_ids_param)).append(CinemaApp.getActiveLocationChoices()).toString());
	}
	
	@Override
	protected void insertOrReplaceLists() {
		for (Movie movie : movies) {
			// The flag is set before the parent stores the movies, so the stored rows pass the
			// HasSessions condition that getConditions applies.
			movie.setHasSessions(true);
		}
		super.insertOrReplaceLists();
	}
	
	@Override
	protected QueryBuilder order(QueryBuilder original) {
		return original.orderAsc(MovieDao.Properties.AltTitle);
	}
	
	@Override
	protected boolean shouldFetchSessions() {
		return false;
	}
	
	@Override
	protected List<WhereCondition> getConditions() {
		// Double-brace initialisation creates an anonymous ArrayList subclass that holds a
		// reference to this request.
		return new ArrayList<WhereCondition>() {{
			add(MovieDao.Properties.IsMainVersion.eq(true));
			add(MovieDao.Properties.HasSessions.eq(true));
			String filter = (String) getArgument(R.string.search_filter);
			// With no search_filter argument no text condition is added; with filter "star" both
			// title columns are matched against "%star%".
			if (filter != null) {
				add(mMovieDao.queryBuilder().
					or(MovieDao.Properties.AltTitle.like("%"+filter+"%"), MovieDao.Properties.Title.like("%"+filter+"%")));
			}
		}};
	}
}
