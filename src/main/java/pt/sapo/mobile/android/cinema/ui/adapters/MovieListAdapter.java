/*
 * Binds one movie per cell: the poster, the alternate title as the main line, the original title
 * as a second line for productions outside Portugal, and genre with age rating. Views are found
 * through the GenericViewHolder cached on the cell, and the grid packing comes from
 * ListContentAdapter. Lists whose controller has no parent fragment get extra top and bottom
 * spacing.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

public class MovieListAdapter extends ListContentAdapter<Movie> {
    public MovieListAdapter(Activity activity, int list, List<Movie> objects, ListContentFragment listContentFragment) {
        super(activity, list, objects, listContentFragment);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(CinemaApp.getAppContext())
                                            .inflate(R.layout.movie_linear_entry, parent, false);
        }

        // Only top-level lists get 24dp spacing: top padding on the first item and bottom padding
        // on the last. Other items are reset because recycled views keep their old padding. With a
        // single item, position 0 matches first, so only the top padding is applied.
        if(getController().getParentFragment() == null) {
                int spacing = Utils.dipToPX(24);
                if(position == 0)
                    convertView.setPadding(0, spacing, 0, 0);
           else if(position == getRealCount() - 1)
                    convertView.setPadding(0,0,0,spacing);
            else
                    convertView.setPadding(0,0,0,0);
        }

        GenericViewHolder holder = GenericViewHolder.fromTag(convertView);
        Movie movie = getItem(position);
        PriorityNetworkImageView movieThumbnail = holder.get(R.id.movie_thumbnail);
        // A placeholder colour is shown until the poster loads. The request uses the controller's
        // priority.
        movieThumbnail.setDefaultImageResId(R.color.cover_placeholder);
        movieThumbnail.setImageUrl(movie.getPosterURL(), getPriority(),
                Utils.dipToPX(90), 0);
        TextView movieInfo = holder.get(R.id.movie_info);
        String title = movie.getAltTitle();
        Spannable span = new SpannableString(title);
        TextView movieInfoAlt = holder.get(R.id.movie_info_alt);
        // The original title is shown only when a country is set and it is not "Portugal".
        // Otherwise the line is cleared so a recycled cell does not keep a stale title.
        if(movie.getProductionCountry() != null && !movie.getProductionCountry().equals("Portugal"))
                movieInfoAlt.setText(movie.getTitle());
        else
                movieInfoAlt.setText("");
        movieInfo.setText(span);
        TextView movieMisc = holder.get(R.id.movie_misc);
        // Genre and age rating are joined with two spaces.
        Spannable miscSpan = new SpannableString(new StringBuilder(String.valueOf(movie.getGenre())).append("  ")
                .append(movie.getAgeRating()).toString());
        movieMisc.setText(miscSpan);


        return convertView;
    }

}
