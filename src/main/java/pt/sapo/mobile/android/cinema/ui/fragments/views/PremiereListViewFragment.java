/*
 * Shows a premieres list with a date header above it. onCreate installs a movie adapter that
 * starts empty. onViewCreated inflates the header and fills it from the premiere start date
 * argument. onStart attaches the listener that moves the shared indicator bar as the list scrolls.
 * populateArgs builds the detail-screen bundle for a tapped movie and sends a page-request
 * analytics event.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.adapters.MovieListAdapter;
import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;

public class PremiereListViewFragment extends TabListContentFragment {
    /**
     * SimpleDateFormat keeps mutable state, so this shared static instance must only be used from
     * one thread; here that is the UI thread.
     */
    private static final SimpleDateFormat DF = new SimpleDateFormat("d 'de' MMMM yyyy", new Locale("pt", "PT"));


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(new MovieListAdapter(getActivity(), getController().getViewFragmentLayoutResId(), new ArrayList<Movie>(), this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(CinemaApp.getAppContext());
        // The list is passed as parent only for layout parameters; attachToRoot is false because
        // addHeaderView attaches the header. The cast throws if the layout's root is not a
        // TextView.
        TextView datePremiere = TextView.class.cast(inflater.inflate(R.layout.premiere_date_header, getListView(), false));
        // A missing argument reads as 0, which formats as the epoch date rather than failing.
        // The header names the week's first day; the end date is the next week's.
        long time = getArguments().getLong(getResources().getString(R.string.premiere_start_date));
        if(datePremiere != null) {
            datePremiere.setText(DF.format(new Date(time)));
        }
        // The header can only be added once the ListView exists, which is why this runs in
        // onViewCreated and not in onCreate.
        getListView().addHeaderView(datePremiere);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new listener is built on each start. Its constructor also re-points the static
        // indicator reference to this activity's scroller.
        setScrollListener(new ScrollingIndicatorListener(getController()));
    }

    @Override
    public Bundle populateArgs(Object object) {
        // A non-Movie object throws ClassCastException here, and a null object fails at
        // getMainVersionId below.
        Movie movie = Movie.class.cast(object);
        Bundle args = new Bundle();
        // The detail screen opens the main version of the movie, not the listed entry itself; a
        // movie without a main version id opens by its own id.
        args.putLong(getString(R.string.detail_movie_id), movie.getMainVersionId() != null ? movie.getMainVersionId() : movie.getId());
        // Analytics are sent only while the fragment is attached. The activity must be a
        // MainFragmentActivity, and the event carries the active category name and the movie's
        // alternate title.
        if(getActivity() != null) {
            MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
            activity
                    .sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST,
                            activity.getActiveCategory().getName(),
                            "detalhe filme",
                            movie.getAltTitle(),
                            AnalyticsMetrics.ActionType.Click,
                            "", "", "");
        }

        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
