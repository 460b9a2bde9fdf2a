/*
 * Fetches the top box office ranking and stores it on Movie rows through the TopBoxOfficeValue
 * column. Each ranked entry reuses the stored movie with the same id when there is one. It takes
 * the entry's title, a poster only if none is set, and its ranking value. Once at least one entry
 * is parsed, every movie that had a value is deleted and the new list is written. Only movies with
 * a value are read back, highest first.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;

public class GetTopBoxRequest extends ContentRequest {
	
	/**
	 * Initialised when the class is loaded, so CinemaApp's DAO session must already exist by then.
	 */
	private static final MovieDao mMovieDao = CinemaApp.getDaoSession().getMovieDao();
	
	/**
	 * Marks ranked movies; both the delete in parseResponse and the read-back query use it.
	 */
	public static final WhereCondition NOT_NULL_CONDITION = MovieDao.Properties.TopBoxOfficeValue.isNotNull();
	
	protected GetTopBoxRequest(ContentListener response, Resources resources,
			Bundle args, REQUEST_METHOD method, REQUEST_TYPE type) {
		super(response, resources, args, method, type);
	}
	
	@Override
	public AbstractDao getDao() {
		return mMovieDao;
	}

	@Override
	protected String buildNetworkRequestURL() {
		Resources res = getResources();
		
		return Utils.composeRequest(res.getString(R.string.get_top_box_url), res.getString(R.string.json_param));
	}

	@Override
	protected Integer parseResponse(JsonNode response) {
		List<Movie> movies = new LinkedList<Movie>();
		JsonNode work = response.findValue("work");
		if (work != null) {
			// Entries without an id field are skipped.
			for (JsonNode movieNode : work) {
				JsonNode id = movieNode.get("id");
				if (id != null) {
					Movie movie = new Movie(id.getValueAsLong());
					
					Movie existingVersion = mMovieDao.queryBuilder().
								where(MovieDao.Properties.Id.eq(movie.getId())).unique();
					if (existingVersion != null) {
						// Reusing the stored row keeps its other fields, since insertOrReplace
						// writes the whole object.
						movie = existingVersion;
					}
					
					JsonNode title = movieNode.get("title");
					if (title != null) {
						movie.setAltTitle(title.getTextValue());
					}
					JsonNode images = movieNode.findValue("thumbnail");
					if (movie.getPosterURL() == null && images != null) {
						JsonNode url = images.get("url");
						if (url != null) {
							movie.setPosterURL(url.getTextValue());
						}
					}
					JsonNode value = movieNode.get("value");
					if (value != null) {
						// The value must be numeric text; for example, "12.5" gives 12.5f.
						movie.setTopBoxOfficeValue(Float.valueOf(value.getTextValue()));
					}
					
					movies.add(movie);
				}
			}
		}
		
		/*
		 * Drop the movies stored with a top box office value before inserting the new ones.
		 * */
		if (!movies.isEmpty()) {
			QueryBuilder<Movie> movieQueryBuilder = mMovieDao.queryBuilder();
			
			// Skipped when nothing was parsed, so an empty response keeps the previous ranking.
			// Otherwise whole rows are removed: movies no longer ranked disappear, and ranked ones
			// are written again below.
			mMovieDao.deleteInTx(movieQueryBuilder.where(NOT_NULL_CONDITION).list());
		}
		mMovieDao.insertOrReplaceInTx(movies);
		
		return movies.size();
	}

	@Override
	protected QueryBuilder order(QueryBuilder original) {
		// Descending order puts the highest value first, so 7.5 comes before 3.0.
		return original
				.orderDesc(MovieDao.Properties.TopBoxOfficeValue);
	}

	@Override
	protected List<WhereCondition> getConditions() {
		return new ArrayList<WhereCondition>() {{
			add(NOT_NULL_CONDITION);
		}};
	}

}
