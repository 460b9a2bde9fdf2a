/*
 * Loads one theater by the detail_theater_id argument with media, contributors and sessions
 * included, reusing the theater parsing of its parent chain. Because the inherited
 * shouldFetchSessions returns true, parsing also replaces the stored sessions of each listed movie
 * at this theater. The local query reads movie-theater links rather than theaters, filtered by
 * theater id and left unsorted.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheaterDao;

public class GetSessionsRequest extends GetTheaterRequest {
	
	protected GetSessionsRequest(ContentListener response,
			Resources resources, Bundle args, REQUEST_METHOD method, REQUEST_TYPE type) {
		super(response, resources, args, method, type);
	}

	@Override
	protected String buildNetworkRequestURL() {
		Resources res = getResources();
		
		return Utils.composeRequest(
				res.getString(R.string.get_theater),
				res.getString(R.string.json_param),
				new StringBuilder(res.getString(R.string.cinema_id_param)).append(this.<Object> getArgument(R.string.detail_theater_id)).toString(),
				new StringBuilder(res.getString(R.string.cinema_include_media)).append(Boolean.TRUE.toString()).toString(),
				new StringBuilder(res.getString(R.string.cinema_include_contributors)).append(Boolean.TRUE.toString()).toString(),
				new StringBuilder(res.getString(R.string.get_movie_include_sessions)).append(Boolean.TRUE.toString()).toString());
	}
	
	@Override
	protected Integer parseResponse(JsonNode response) {
		// The inherited parse stores the lists, and the count returned is the number of
		// movie-theater links built from the response.
		super.parseResponse(response);
		return movieTheaters.size();
	}
	
	@Override
	public AbstractDao getDao() {
		return mMovieTheaterDao;
	}
	
	@Override
	protected QueryBuilder order(QueryBuilder original) {
		return original;
	}
	
	@Override
	protected List<WhereCondition> getConditions() {
		return new ArrayList<WhereCondition>() {{
			// The argument that built the URL also selects the links, so the results cover only
			// the requested theater.
			add(MovieTheaterDao.Properties.TheaterId.eq(getArgument(R.string.detail_theater_id)));
		}};
	}
}
