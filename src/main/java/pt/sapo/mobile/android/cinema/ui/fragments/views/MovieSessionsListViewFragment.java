/*
 * Lists the sessions (MovieTheater rows) of one movie under a session header, and labels an empty
 * result. After the base start, onStart installs a plain ScrollingIndicatorListener, taking the
 * place of any infinite-scroll listener set earlier. The label is refreshed after each initContent
 * and 250 ms after each resume. It looks up the movie by the detail_movie_id argument to tell an
 * unreleased movie from one with no sessions. Clicking a session resolves its theater and passes
 * the theater id on.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.CustomTypefaceSpan;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.db.src_gen.TheaterDao;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.adapters.SessionListAdapter;
import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;
import pt.sapo.mobile.android.cinema.ui.views.BetterTextView;

public class MovieSessionsListViewFragment extends IndicatorListContentFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAdapter(new SessionListAdapter(getActivity(), getController().getViewFragmentLayoutResId(), new ArrayList<MovieTheater>(),
				this));

	}

	@Override
	public void onStart() {
		super.onStart();
		setScrollListener(new ScrollingIndicatorListener(getController()));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The delay lets pending work settle first. setSessionLabel rechecks isAdded and the view,
		// so a late run after detaching does nothing.
		getView().postDelayed(new Runnable() {
			@Override
			public void run() {
				setSessionLabel();
			}
		}, 250);
	}
	
	@Override
	public boolean isLoaded() {
		// Reports loaded regardless of the adapter's content.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ListView list = getListView();

		// A second header, added after the base dummy header, so it sits below it.
		View header = inflater.inflate(R.layout.movie_detail_session_list_header, list, false);

		list.addHeaderView(header);
	}

	@Override

	public void initContent(List items, ContentRequest.REQUEST_METHOD requestMethod, ContentRequest.REQUEST_TYPE requestType){
		super.initContent(items, requestMethod, requestType);
		
		setSessionLabel();
	}

	private void setSessionLabel() {

		// Skipped while the parent fragment still has an active request, so an empty list during
		// loading is not labeled as having no sessions.
		if (isAdded() && getView() != null && ! CinemaApp.getRequestQueue().isActive(getParentFragment())) {
			boolean emptyList = false;

			if (getSize() == 0) {
				emptyList = true;
			}
			MovieDao movieDao = CinemaApp.getDaoSession().getMovieDao();

			// The detail_movie_id argument selects the movie. A missing row gives null, which
			// falls back to the no-sessions message.
			Movie mainVersion = movieDao.queryBuilder().where(MovieDao.Properties.Id.eq(getArguments().getLong(getResources().getString(R.string.detail_movie_id)))).unique();

			TextView sessions = TextView.class.cast(GenericViewHolder.fromTag(getView()).get(R.id.session_separator));
			// A non-empty list shows only "Sessões". An empty one adds two newlines and a
			// not-yet-released message when the release date is after now, or else a no-sessions
			// message.
			Spannable sessionText = new SpannableString(new StringBuilder("Sessões").append( emptyList ? "\n" + "\n" + ( mainVersion != null && mainVersion.getReleaseDate() != null && mainVersion.getReleaseDate().after(new Date(System.currentTimeMillis())) ?  "Este filme ainda não estreou.\n" : "Não há sessões para este filme.\n"  ) : "" ).toString());
			if (emptyList) {
				Typeface typeface = BetterTextView.obtainTypeface(getActivity(), BetterTextView.ROBOTO_WEIGHT.REGULAR);
				// The span starts at 7 + 2 = 9, just after "Sessões" and the two newlines, so only
				// the message gets the 16dp highlight style.
				sessionText.setSpan(new CustomTypefaceSpan(typeface, Utils.dipToPX(16), getResources().getColor(R.color.highlight_color)), "Sessões".length() + 2, sessionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			sessions.setText(sessionText);
		}
	}

	@Override
    protected void updateDummyHeaderHeight(ViewGroup indicatorScroller, View dummyView) {
        if (isAdded() && getListView() != null) {
            // The dummy header plus one divider matches the header dimension. For example, a 200px
            // dimension with a 2px divider gives a 198px dummy header.
            int indicatorScrollerHeight = ( int ) getResources().getDimension(R.dimen.movie_detail_header_height);

            indicatorScrollerHeight -= getListView().getDividerHeight();
            dummyView.setLayoutParams(getDummyViewLayoutParams(indicatorScrollerHeight));
        }
    }


	@Override
	public Bundle populateArgs(Object item) {

		Bundle args = null;
		// Non-MovieTheater items yield null.
		if(item != null && item instanceof MovieTheater){
			TheaterDao theaterDao = CinemaApp.getDaoSession().getTheaterDao();
			MovieTheater movieTheater = MovieTheater.class.cast(item);

			args = new Bundle();

			Long id = movieTheater.getTheaterId();

			// The theater row supplies its id for the arguments and its name for analytics.
			Theater theater = theaterDao.queryBuilder().where(TheaterDao.Properties.Id.eq(id)).unique();
			args.putLong(getResources().getString(R.string.detail_theater_id), theater.getId());

			if(getActivity() != null){
				MainFragmentActivity	activity = MainFragmentActivity.class.cast(getActivity());

				activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, activity.getActiveCategory().getName(), "detalhe sala", theater.getName(), AnalyticsMetrics.ActionType.Click, "", "", "");

			}
		}

		return args;
	}



}
