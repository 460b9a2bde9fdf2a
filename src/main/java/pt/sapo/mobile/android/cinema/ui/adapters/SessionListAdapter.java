/*
 * Fills rows that each pair a movie with a theater. For every row it looks up the theater and the
 * movie by the row's ids and shows the theater name, the alternative title with its version, and
 * the original title. It then lists that movie's sessions at that theater in ascending time.
 * Backgrounds are picked from the row's position so the rows together read as one card, and the
 * separator under the last row is hidden.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.db.src_gen.Session;
import pt.sapo.mobile.android.cinema.db.src_gen.SessionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.db.src_gen.TheaterDao;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;

public class SessionListAdapter extends ListContentAdapter<MovieTheater> {

    private Movie mMovie;

    public SessionListAdapter(Activity activity, int textViewResourceId, List<MovieTheater> objects, ListContentFragment fragment) {
        super(activity, textViewResourceId, objects, fragment);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(CinemaApp.getAppContext()).inflate(R.layout.session_entry_layout, parent, false);
        }
        GenericViewHolder viewHolder = GenericViewHolder.fromTag(convertView);
        MovieTheater mt = getItem(position);

        // Each bind runs fresh database queries through the shared DAO session; nothing is cached
        // between rows.
        TheaterDao td = CinemaApp.getDaoSession().getTheaterDao();

        // The theater or the movie can be missing from the database; the code below handles that
        // case with empty text (and, without the theater, no sessions).
        Theater theater = td.queryBuilder().where(TheaterDao.Properties.Id.eq(mt.getTheaterId())).unique();

        MovieDao md = CinemaApp.getDaoSession().getMovieDao();

        Movie movie = md.queryBuilder().where(MovieDao.Properties.Id.eq(mt.getMovieId())).unique();

        TextView theaterName = (TextView) viewHolder.get(R.id.theater_name);
        theaterName.setText(theater != null ? theater.getName() : "");

        // Alternative title followed by the version in parentheses, such as Alt (V). The view
        // whose id ends in alt receives the original title, and this text goes into the other
        // view.
        String title = movie != null ? movie.getAltTitle() + " (" + movie.getVersion() + ")" : "";

        TextView theaterMovieNameAlt = (TextView) viewHolder.get(R.id.theater_movie_name_alt);
        theaterMovieNameAlt.setText(movie != null ? movie.getTitle() : "");

        TextView theaterMovieName = (TextView) viewHolder.get(R.id.theater_movie_name);
        theaterMovieName.setText(title);

        SessionDao sd = CinemaApp.getDaoSession().getSessionDao();

        // Sessions are matched on both movie id and theater id and sorted by time; the lazy list
        // loads entries as they are read. Without a theater the list is null and the sessions text
        // is left empty.
        List<Session> sessions = theater != null ? sd
                .queryBuilder()
                .where(SessionDao.Properties.MovieId.eq(mt.getMovieId()), SessionDao.Properties.TheaterId.eq(theater.getId()))
                .orderAsc(SessionDao.Properties.Time).listLazy() : null;

        TextView theaterSessions = (TextView) viewHolder.get(R.id.theater_sessions);
        theaterSessions.setText(sessions != null ? Utils.getFormattedSessions(sessions) : "");

        // With three rows, row 0 gets card_top, row 1 card_middle and row 2 card_bottom. A single
        // row is both first and last, so it gets the full card instead.
        if (position == 0) {
            if (position == getCount() - 1)
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.card));
            else
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_top));

        } else if (position == getCount() - 1)
            convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_bottom));

        else
            convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_middle));

        View sessionSeparator = viewHolder.get(R.id.session_seperator);

        // Only the last row drops its separator, matching the bottom edge of the card.
        sessionSeparator.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

}
