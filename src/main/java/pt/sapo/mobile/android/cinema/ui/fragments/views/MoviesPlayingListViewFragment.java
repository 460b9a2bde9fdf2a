/*
 * Shows the now-playing movies tab. onCreate installs an adapter that starts with an empty movie
 * list and uses the controller's row layout. populateArgs turns a tapped Movie into the arguments
 * bundle for the movie's detail screen.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.ui.adapters.MoviesPlayingAdapter;

public class MoviesPlayingListViewFragment extends TabListContentFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAdapter(new MoviesPlayingAdapter(getActivity(), getController().getViewFragmentLayoutResId(), new ArrayList<Movie>(), this));
    }

    @Override
    public Bundle populateArgs(Object object) {
        Bundle args = new Bundle();
        // Null or anything other than a Movie yields an empty bundle, never null.
        if(object != null && object instanceof Movie) {
            Movie movie = Movie.class.cast(object);
            args.putLong(getResources().getString(R.string.detail_movie_id), movie.getId());
        }
        return args;
    }


}
