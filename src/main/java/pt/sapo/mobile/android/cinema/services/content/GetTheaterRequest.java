/*
 * Requests a single theater by the detail_theater_id argument, asking for media and sessions but
 * not contributors. Parsing, storage, the theater DAO and name ordering come from
 * GetTheatersRequest. This class turns session fetching on, so each movie's showtimes are parsed
 * and stored, and it narrows the local query to the theater whose id matches the argument.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.TheaterDao;

public class GetTheaterRequest extends GetTheatersRequest {
	
	protected GetTheaterRequest(ContentListener response,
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
				new StringBuilder(res.getString(R.string.cinema_include_contributors)).append(Boolean.FALSE.toString()).toString(),
				new StringBuilder(res.getString(R.string.get_movie_include_sessions)).append(Boolean.TRUE.toString()).toString());
	}
	
	@Override
	protected boolean shouldFetchSessions() {
		return true;
	}
	
	@Override
	protected List<WhereCondition> getConditions() {
		return new ArrayList<WhereCondition>() {{
			// Matching Id against the same argument that built the URL ties the query to the
			// theater just fetched.
			add(TheaterDao.Properties.Id.eq(getArgument(R.string.detail_theater_id)));
		}};
	}
}
