/*
 * Loads one movie's details by id. The network URL requests JSON with media, sessions,
 * contributors, synopsis and location, and adds a location filter unless the active location
 * choice is "00,". The database query selects the single Movie row with that id. Parsing is left
 * to the parent class, with session fetching switched on.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;

public class GetMovieRequest extends MoviesContentRequest {

	private final long mDetailMovieId;

	protected GetMovieRequest(ContentListener response, Resources resources, Bundle args, REQUEST_METHOD method,
			REQUEST_TYPE requestType) {
		super(response, resources, args, method, requestType);

		// Read once here from the fragment arguments; Bundle.getLong yields 0 when the key is
		// missing.
		mDetailMovieId = args.getLong(resources.getString(R.string.detail_movie_id));
	}

	@Override
	protected String buildNetworkRequestURL() {

		Resources res = getResources();

		return Utils.composeRequest(
				res.getString(R.string.get_movie),
				res.getString(R.string.json_param),
				res.getString(R.string.cinema_id_param) + this.<Object> getArgument(R.string.detail_movie_id),
				CinemaApp.getActiveLocationChoices().equals("00,") ? ""
						: res.getString(R.string.cinema_location_ids_param) + CinemaApp.getActiveLocationChoices(),
				res.getString(R.string.cinema_include_media) + Boolean.TRUE.toString(),
				res.getString(R.string.get_movie_include_sessions) + Boolean.TRUE.toString(),
				res.getString(R.string.cinema_include_contributors) + Boolean.TRUE.toString(),
				res.getString(R.string.cinema_include_synopsis) + Boolean.TRUE.toString(),
				res.getString(R.string.cinema_include_location) + Boolean.TRUE.toString()
				);
	}

	@Override
	protected Integer parseResponse(JsonNode jsonNode) {
		return super.parseResponse(jsonNode);
	}

	@Override
	protected List<WhereCondition> getConditions() {

		// A single condition on the primary key, so the delivered list holds at most one movie.
		return new ArrayList<WhereCondition>() {
			{
				add(MovieDao.Properties.Id.eq(mDetailMovieId));
			}
		};
	}

	/**
	 * With no pagination string, the TTL row is keyed only by the URL, which carries the movie id
	 * and the location choice, so each combination is refreshed on its own schedule.
	 */
	@Override
	public String getFilterAndOffsetParams(Resources res) {

		return "";

	}

	@Override
	protected boolean shouldFetchSessions() {
		return true;
	}

}
