/*
 * Shows a movie's full synopsis, its directors and its actors in one screen. In onCreate it merges
 * the "detail_movie_synopsis" content extras into the arguments. In onStart it updates the detail
 * title. In onCreateView it loads the movie by the id in the arguments, looks up each director and
 * actor contribution and its contributor, and fills three text views.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.WhereCondition;

import java.io.IOException;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Contributor;
import pt.sapo.mobile.android.cinema.db.src_gen.ContributorDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieContribution;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieContributionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieSynopsis;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieSynopsisDao;
import pt.sapo.mobile.android.cinema.services.content.MoviesContentRequest;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;

public class MovieSynopsisDetailFragment extends Fragment {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Content extras are merged only when the arguments bundle already exists. A lookup
			// failure is printed and ignored, and the fragment still builds.
			Category.Content content = Category.Content.fromId("detail_movie_synopsis");
			if(content.getExtra() != null) {
				if(getArguments() != null) {
					getArguments().putAll(content.getExtra());
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		if(getActivity() != null) {
			MainFragmentActivity act = MainFragmentActivity.class.cast(getActivity());
			// Runs on every start rather than once at creation, so the title is set again each
			// time the fragment becomes visible.
			act.setDetailTitle(1.0f);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.movie_detail_synopsis_layout, container, false);
		
		// Unlike onCreate, this line assumes the arguments exist and hold the movie id under the
		// key named by the string resource.
		long movieId = getArguments().getLong(getResources().getString(R.string.detail_movie_id));
		MovieDao movieDao = CinemaApp.getDaoSession().getMovieDao();
		Movie movie = movieDao.queryBuilder().where(MovieDao.Properties.Id.eq(movieId)).unique();
		// A movie no longer stored (changing districts empties the tables) leaves the layout's
		// texts.
		if (movie == null) {
			return v;
		}
		
		String directors = "";
		MovieContributionDao contributionDao = CinemaApp.getDaoSession().getMovieContributionDao();
		ContributorDao contributorDao = CinemaApp.getDaoSession().getContributorDao();
		// The same movie condition is shared by the director query and the actor query; only the
		// role id filter differs between them.
		WhereCondition filterByMovie = MovieContributionDao.Properties.MovieId.eq(movie.getId());
		LazyList<MovieContribution> directorList = contributionDao.queryBuilder().where(filterByMovie,MovieContributionDao.Properties.RoleId.eq(MoviesContentRequest.DIRECTOR_ROLE_ID)).listLazy();
		
		// Each contribution costs one contributor lookup. Each name is followed by a newline, so
		// directors "A" and "B" give "A\nB\n", with a trailing newline.
		for (MovieContribution c : directorList) {
			Contributor contrib = contributorDao.queryBuilder().where(ContributorDao.Properties.Id.eq(c.getContributorId())).unique();
			directors += (contrib.getName() + "\n"); 
		}
		
		String actors = "";
		
		LazyList<MovieContribution> actorList = contributionDao.queryBuilder().where(filterByMovie,MovieContributionDao.Properties.RoleId.eq(MoviesContentRequest.ACTOR_ROLE_ID)).listLazy();
		
		for (MovieContribution c : actorList) {
			Contributor contrib = contributorDao.queryBuilder().where(ContributorDao.Properties.Id.eq(c.getContributorId())).unique();
			actors += (contrib.getName() + "\n");
		}
		
		MovieSynopsisDao synopsisDao = CinemaApp.getDaoSession().getMovieSynopsisDao();
		MovieSynopsis synopsis = synopsisDao.queryBuilder().where(MovieSynopsisDao.Properties.MovieId.eq(movie.getId())).unique();

		// With no synopsis row, the synopsis view keeps the layout's own text.
		if(synopsis != null) {
			TextView synopsisTextView = (TextView) v.findViewById(R.id.movie_full_synopsis);
			synopsisTextView.setText(synopsis.getSynopsis());
		}

		// Set even when the list is empty, which replaces the layout's text with an empty string.
		TextView dir = (TextView) v.findViewById(R.id.movie_director);
		dir.setText(directors);

		TextView act = (TextView) v.findViewById(R.id.movie_actors);

		act.setText(actors);
		
		return v;
	}
	
}
