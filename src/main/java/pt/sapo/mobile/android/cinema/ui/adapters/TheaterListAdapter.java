/*
 * Binds theater rows: the name with a highlighted second line counting its movies, a see-more
 * control, and a strip of up to three movie posters. A see-more click opens the theater detail
 * fragment through the host MainFragmentActivity and sends a page-request analytics event; a
 * poster click opens the movie detail fragment. Both clicks build their fragment arguments the
 * same way, from a category's extras plus referral, category and item ids. The poster slots are
 * filled by setMovieView from movie ids stored on the theater.
 */
package pt.sapo.mobile.android.cinema.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;

import java.io.IOException;
import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.CustomTypefaceSpan;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.MovieDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.TheaterDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;
import pt.sapo.mobile.android.cinema.ui.views.BetterTextView;
import pt.sapo.mobile.android.cinema.ui.views.PriorityNetworkImageView;

public class TheaterListAdapter extends ListContentAdapter<Theater> {

	public TheaterListAdapter(final Activity activity, int textViewResourceId, List<Theater> objects, ListContentFragment fragment) {
		super(activity, textViewResourceId, objects, fragment);
	}

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(CinemaApp.getAppContext()).inflate(R.layout.theater_linear_entry, parent, false);
		}
		GenericViewHolder viewHolder = GenericViewHolder.fromTag(convertView);
		final Theater t = getItem(position);

		TextView theaterTitle = (TextView) viewHolder.get(R.id.title);
		MovieDao md = CinemaApp.getDaoSession().getMovieDao();

		// A null movie count is shown as 0.
		int movieCount = t.getMovieCount() != null ? t.getMovieCount() : 0;

		// Only counts above 1 take the plural ending, so both 0 and 1 read filme.
		SpannableString formattedText = new SpannableString(t.getName() + "\n" + movieCount + " filme" + (movieCount > 1 ? "s" : ""));

		// The highlight covers the count line: for a name of length 5 it runs from index 6, past
		// the line break, to the end.
		formattedText.setSpan(
				new CustomTypefaceSpan(BetterTextView.obtainTypeface(getActivity(), BetterTextView.ROBOTO_WEIGHT.REGULAR), Utils
						.dipToPX(16), getResources().getColor(R.color.highlight_color)), t.getName().length() + 1, formattedText
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		theaterTitle.setText(formattedText);

		View seeMore = viewHolder.get(R.id.see_more);
		// The listener is set again on every bind, so a recycled row opens the theater it now
		// shows, captured as t.
		seeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips navigation when the adapter has no activity.
				if (getActivity() != null && t != null) {
					// Throws ClassCastException if the host is any other activity type.
					MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());

					Bundle b = new Bundle();

					Category.Content c;
					// If the category lookup throws, the trace is printed and the bundle goes on
					// without the extras, so navigation still happens.
					try {
						c = Category.Content.fromId("detail_theater");

						b.putAll(c.getExtra());

					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Both the referral and the category are fixed to salas for clicks from this
					// list.
					b.putString(getResources().getString(R.string.referral_id), "salas");
					b.putString(getResources().getString(R.string.category_id), "salas");

					b.putLong(getResources().getString(R.string.detail_theater_id), t.getId());

					// Navigates first, then sends the analytics event, named after the active
					// category and this theater.
					activity.performFragmentTransaction(getController(), TheaterDetailFragment.class, b);
					activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, activity.getActiveCategory().getName(), "detalhe sala", t.getName(),
							AnalyticsMetrics.ActionType.Click, "", "", "");
				}
			}
		});

		LinearLayout topBoxRow = (LinearLayout) viewHolder.get(R.id.top_box_row);

		// The slots follow the order of the three ids on the theater; topBoxRow must hold at least
		// three children for the loop below.
		Long[] moviesPlaying = new Long[] { t.getMoviePlaying1(), t.getMoviePlaying2(), t.getMoviePlaying3() };

		boolean hasItems = false;

		for (int x = 0; x < 3; x++) {
			View v = topBoxRow.getChildAt(x);
			// An empty slot becomes invisible but keeps its space, so the filled slots stay in
			// place.
			if (moviesPlaying[x] != null) {
				hasItems = true;
				v.setVisibility(View.VISIBLE);
				setMovieView(md, moviesPlaying[x], v);

			}
			else
				v.setVisibility(View.INVISIBLE);
		}

		// The strip is removed entirely only when all three ids are null.
		topBoxRow.setVisibility((hasItems) ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * Fills one poster slot from a movie id. When no movie matches, the slot's views and click
	 * listener are left as they were.
	 */
	private void setMovieView(MovieDao md, long id, View v) {
		final Movie m = md.queryBuilder().where(MovieDao.Properties.Id.eq(id)).unique();
		if (m != null) {
			PriorityNetworkImageView moviePoster = (PriorityNetworkImageView) v.findViewById(R.id.image);
			TextView movieTitle = (TextView) v.findViewById(R.id.info_text);
			// The placeholder color shows until the poster loads; the poster is requested at
			// immediate priority for a 161dp width.
			moviePoster.setDefaultImageResId(R.color.cover_placeholder);
			moviePoster.setImageUrl(m.getPosterURL(), Request.Priority.IMMEDIATE, Utils.dipToPX(161), 0);

			movieTitle.setText(m.getAltTitle());

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());

						Bundle b = new Bundle();

						Category.Content c;
						try {
							c = Category.Content.fromId("detail_movie");

							b.putAll(c.getExtra());

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						b.putString(getResources().getString(R.string.referral_id), "salas");
						b.putString(getResources().getString(R.string.category_id), "salas");

						// Detail opens on the main version when one is set: a movie with id 7 and
						// main version 3 opens 3, and with no main version it opens 7.
						b.putLong(getResources().getString(R.string.detail_movie_id),
								m.getMainVersionId() != null ? m.getMainVersionId() : m.getId());

						activity.performFragmentTransaction(getController(), MovieDetailFragment.class, b);
					}

				}
			});
		}
	}
}
