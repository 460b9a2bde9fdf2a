/*
 * Poster-only adapter: each cell inflates its entry layout once and then loads the movie's poster
 * at IMMEDIATE priority, rather than the controller's priority used by MovieListAdapter. Grid
 * packing and click forwarding come from ListContentAdapter.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;

import java.util.List;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

public class MoviesPlayingAdapter extends ListContentAdapter<Movie> {
    /**
     * Accepts a raw List. Items are cast to Movie when getItem reads them.
     */
    public MoviesPlayingAdapter(Activity activity, int list, List objects, ListContentFragment listContentFragment) {
        super(activity, list, objects, listContentFragment);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(CinemaApp.getAppContext())
                                            .inflate(R.layout.movies_playing_linear_entry_layout,
                                                    parent, false);
        }

        Movie movie = getItem(position);
        // The poster view is looked up through the GenericViewHolder stored on the cell, so
        // recycled cells skip the search.
        PriorityNetworkImageView moviePosterView =
                GenericViewHolder.fromTag(convertView).get(R.id.movie_poster);

        moviePosterView.setImageUrl(movie.getPosterURL(), Request.Priority.IMMEDIATE,
                0, 90);

        return convertView;
    }
}
