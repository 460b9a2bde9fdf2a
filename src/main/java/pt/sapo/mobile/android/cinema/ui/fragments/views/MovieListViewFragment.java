/*
 * A tab list of movies backed by a MovieListAdapter. Clicking a movie builds the detail arguments
 * and sends a page-request analytics event with the movie's alternative title.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.adapters.MovieListAdapter;

public class MovieListViewFragment extends TabListContentFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate so the adapter exists before onStart attaches it and before
		// initContent. It needs the controller's layout id, so the parent fragment must already be
		// a controller.
		this.setAdapter(new MovieListAdapter(getActivity(), getController().getViewFragmentLayoutResId(), new ArrayList<Movie>(), this));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public Bundle populateArgs(Object item) {
		
		Movie movie = Movie.class.cast(item);
		
		Bundle args = new Bundle();
		// The detail screen is keyed by the movie's main version id, not by the row's own id; a
		// movie without a main version id opens by its own id.
		args.putLong(getString(R.string.detail_movie_id), movie.getMainVersionId() != null ? movie.getMainVersionId() : movie.getId());
		
		// Analytics is only sent while attached, and the activity must be a MainFragmentActivity.
		if(getActivity() != null){
			MainFragmentActivity	activity = MainFragmentActivity.class.cast(getActivity());
			
			activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, activity.getActiveCategory().getName(), "detalhe filme", movie.getAltTitle(), AnalyticsMetrics.ActionType.Click, "", "", "");
		
		}
		return args;
	}

	
	
}
