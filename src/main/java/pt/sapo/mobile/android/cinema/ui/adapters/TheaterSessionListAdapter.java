/*
 * Binds rows pairing a movie with a theater, showing the movie poster, the alternative title with
 * its version, the original title, and that movie's sessions at that theater. Sessions come from a
 * fresh query per row and are ordered by time. They are limited to a time window only when the
 * fragment arguments give both a start and an end. The separator is shown under every row but the
 * last.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;

import de.greenrobot.dao.query.WhereCondition;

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
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

public class TheaterSessionListAdapter extends ListContentAdapter<MovieTheater> {

	public TheaterSessionListAdapter(Activity activity, int textViewResourceId, List objects, ListContentFragment fragment) {
		super(activity, textViewResourceId, objects, fragment);
	}

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its holder finds session_poster; a view from another
		// layout is replaced by a fresh inflation.
		if (convertView == null || GenericViewHolder.fromTag(convertView).get(R.id.session_poster)==null) {
			convertView = LayoutInflater.from(CinemaApp.getAppContext()).inflate(R.layout.theater_session_layout, parent, false);
		}
		GenericViewHolder viewHolder = GenericViewHolder.fromTag(convertView);

		MovieTheater mt = getItem(position);

		MovieDao md = CinemaApp.getDaoSession().getMovieDao();

		// The movie or the theater can be missing from the database; the row then shows empty
		// titles and no poster, and its sessions are looked up by the row's own ids.
		Movie m = md.queryBuilder().where(MovieDao.Properties.Id.eq(mt.getMovieId())).unique();

		PriorityNetworkImageView movieCover = (PriorityNetworkImageView) viewHolder.get(R.id.session_poster);
		movieCover.setDefaultImageResId(R.color.cover_placeholder);
		// With no movie the URL is null and the placeholder color stays.
		movieCover.setImageUrl(m != null ? m.getPosterURL() : null, Request.Priority.IMMEDIATE, Utils.dipToPX(90), 0);

		TheaterDao td = CinemaApp.getDaoSession().getTheaterDao();
		Theater t = td.queryBuilder().where(TheaterDao.Properties.Id.eq(mt.getTheaterId())).unique();

		// Empty when the movie is missing; otherwise the alternative title with the version in
		// parentheses.
		String title = m != null ? m.getAltTitle() + " (" + m.getVersion() + ")" : "";

		TextView theaterMovieName = (TextView) viewHolder.get(R.id.session_movie_name);
		theaterMovieName.setText(title);

		TextView theaterMovieNameAlt = (TextView) viewHolder.get(R.id.session_movie_name_alt);
		theaterMovieNameAlt.setText(m != null ? m.getTitle() : "");

		SessionDao sd = CinemaApp.getDaoSession().getSessionDao();

		// Bundle.getLong returns 0 for a missing key, so an absent date counts as no bound.
		long start = getArguments().getLong(getResources().getString(R.string.start_date));
		long end = getArguments().getLong(getResources().getString(R.string.end_date));

		// Both dates must be positive for the window to apply, and SQL between includes both ends.
		// With start 100 and end 0, the filter falls back to any session that has a time.
		WhereCondition timeCondition = (start > 0 && end > 0) ? SessionDao.Properties.Time.between(start, end) : SessionDao.Properties.Time
				.isNotNull();

		// Reads the whole result at once rather than lazily, sorted by time.
		List<Session> sessions = sd.queryBuilder()
				.where(SessionDao.Properties.MovieId.eq(mt.getMovieId()), SessionDao.Properties.TheaterId.eq(mt.getTheaterId()), timeCondition)
				.orderAsc(SessionDao.Properties.Time).list();

		TextView theaterSessions = (TextView) viewHolder.get(R.id.sessions);
		theaterSessions.setText(Utils.getFormattedSessions(sessions));

		View separator = viewHolder.get(R.id.session_seperator);

		// With 4 rows, rows 0 to 2 show the separator and row 3 hides it.
		separator.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
