/*
 * Lists the sessions on a detail page. onCreate installs a session adapter with a fixed row
 * layout, and onViewCreated sets the list background. onStart attaches the indicator scroll
 * listener. populateArgs maps a tapped MovieTheater row to its movie through the local database,
 * builds the detail bundle and sends a page-request analytics event.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.adapters.TheaterSessionListAdapter;
import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;

public class TheaterSessionsListViewFragment extends DetailListContentFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The row layout is fixed here, unlike the tab pages, which take it from their controller.
        setAdapter(new TheaterSessionListAdapter(getActivity(), R.layout.session_entry_layout, new ArrayList<>(), this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setBackgroundColor(getResources().getColor(R.color.menu_background));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated on every start; construction also replaces the static indicator reference
        // shared by all listeners.
        setScrollListener(new ScrollingIndicatorListener(getController()));
    }

    @Override
    public Bundle populateArgs(Object object) {
        // Null or any non-MovieTheater object returns null rather than an empty bundle.
        Bundle args = null;
        if(object != null && object instanceof MovieTheater) {
            args = new Bundle();
            MovieDao movieDao = CinemaApp.getDaoSession().getMovieDao();
            Long movieId = MovieTheater.class.cast(object).getMovieId();

            // unique() yields null when no row matches, so the lookup requires the session's movie
            // to be stored locally. Matching on Id gives at most one row.
            Movie movie = movieDao.queryBuilder().where(MovieDao.Properties.Id.eq(movieId)).unique();
            Long movie_id_to_open;
            // A movie with main version id 42 opens detail 42; a movie with a null main version id
            // opens its own id.
            if(movie.getMainVersionId() != null){
                movie_id_to_open = movie.getMainVersionId();
            }
            else {
                movie_id_to_open = movie.getId();
            }
            args.putLong(getResources().getString(R.string.detail_movie_id), movie_id_to_open);

            // The analytics event is labelled as a theater detail request but carries the movie's
            // alternate title.
            if(getActivity() != null) {
                MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
                activity
                        .sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST,
                                activity.getActiveCategory().getName(),
                                "detalhe sala",
                                movie.getAltTitle(),
                                AnalyticsMetrics.ActionType.Click,
                                "", "", "");
            }
        }
        return args;
    }


}
