/*
 * Shows the movie entries for one theater in a tab, optionally limited to a date window that it
 * reads from the fragment arguments when it is created. Each content response is filtered against
 * the local session table before it reaches the parent controller, and the status becomes EMPTY
 * when nothing survives the filter. Page-request and page-view analytics are sent for the theater
 * named by the arguments. When the page is active, the parent's pull-to-refresh layout is pointed
 * at this page's list.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.db.src_gen.SessionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.db.src_gen.TheaterDao;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.views.TopOnlySwipeRefreshLayout;

public class TheaterSessionControllerFragment extends TabControllerFragment {

    /**
     * Stays null unless both dates are set, and treatResponse uses null to mean that no date
     * filtering is done.
     */
    private WhereCondition dateCondition;
    private SessionDao sessionDao;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String startDateKey = getResources().getString(R.string.start_date);
        String endDateKey = getResources().getString(R.string.end_date);

        // Bundle.getLong returns 0 for a missing key, so a missing date fails the check below and
        // leaves the filter off.
        long startDate = getArguments().getLong(startDateKey);
        long endDate = getArguments().getLong(endDateKey);

        sessionDao = CinemaApp.getDaoSession().getSessionDao();

        // Both bounds must be positive, so a start-only or end-only range filters nothing.
        if (startDate > 0 && endDate > 0) {
            dateCondition = SessionDao.Properties.Time.between(new Date(startDate),
                    new Date(endDate));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The error widgets start hidden; an error or empty state is shown through the status
        // passed to the parent in treatResponse.
        view.findViewById(R.id.error_label).setVisibility(View.GONE);
        view.findViewById(R.id.refresh_button).setVisibility(View.GONE);
        view.findViewById(R.id.error_image).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the page that is visible and attached reports a PAGE_REQUEST, so pages the pager
        // pre-creates off screen are not counted.
        if (isAdded()) {
            if (isActivePage()) {
                isActiveAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST);
            }
        }

    }

    @Override
    public void becameActive() {
        super.becameActive();
        // Each time the pager shows this page, a PAGE_VIEW is sent, separate from the PAGE_REQUEST
        // sent on resume.
        isActiveAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW);
    }

    /**
     * Looks up the theater by the id in the arguments and sends the event with the tab title and
     * theater name; nothing is sent when no activity is attached or no theater row matches. The
     * host activity must be a MainFragmentActivity or the cast throws.
     */
    private void isActiveAnalytics(CinemaAnalyticsFacade.TYPE type) {
        if (getActivity() != null) {
            MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
            TheaterDao theaterDao = CinemaApp.getDaoSession().getTheaterDao();

            final long theaterId =
                    getArguments().getLong(getString(R.string.detail_theater_id));

            Theater theater = theaterDao.queryBuilder()
                    .where(TheaterDao.Properties.Id.eq(theaterId)).unique();

            if (theater != null) {
                activity.sendAnalytics(type,
                                       "Salas",
                                       getParent().getTabTitle(this),
                                       theater.getName(),
                                       AnalyticsMetrics.ActionType.Click,
                                       "", "", "");
            }
        }
    }

    @Override
    public void treatResponse(List content,
                              ContentRequest.REQUEST_METHOD method,
                              ContentRequest.REQUEST_TYPE requestType,
                              ContentRequest.RESPONSE_STATUS responseStatus,
                              Class<? extends ContentRequest> callingClass) {
        // Builds a new list so that null and non-MovieTheater items are dropped even when no date
        // filter is set.
        List finalList = new ArrayList<>();
        if (content != null) {
            for (Object aux : content) {
                if (aux != null && aux instanceof MovieTheater) {
                    MovieTheater movieTheater = MovieTheater.class.cast(aux);
                    // with a date range, keep only entries that have sessions inside it
                    if (dateCondition != null) {
                        // Runs one count query per entry, matching movie and theater ids and the
                        // date condition together.
                        long count = sessionDao.queryBuilder().where(
                                SessionDao.Properties.MovieId.eq(movieTheater.getMovieId()),
                                SessionDao.Properties.TheaterId.eq(movieTheater.getTheaterId()),
                                dateCondition).count();
                        if (count <= 0) {
                            continue;
                        }
                    }
                    finalList.add(movieTheater);
                }
            }
        }

        // For example, given a null item, an entry with 0 sessions in range and one with 2, only
        // the last is kept and the original status is passed on; null content or an all-filtered
        // list is reported as EMPTY instead.
        super.treatResponse(finalList,
                            method,
                            requestType,
                            finalList.isEmpty()
                                    ? ContentRequest.RESPONSE_STATUS.EMPTY : responseStatus,
                            callingClass);
    }

    @Override
    protected int getPullToRefreshLayoutResId() {
        return R.id.pull_to_refresh_root;
    }

    @Override
    protected void setPullToRefreshLayout() {
        super.setPullToRefreshLayout();

        // Only the visible page takes over the shared refresh layout, so hidden pages do not
        // redirect its scroll checks to their own lists.
        if (isActivePage()) {
            if (getParent() != null && getParent().isAdded()
                    && getParent().getView() != null) {
                final TopOnlySwipeRefreshLayout topOnlySwipeRefreshLayout =
                        (TopOnlySwipeRefreshLayout) getParent().getView()
                                .findViewById(R.id.pull_to_refresh_root);
                // Posting defers the call until this fragment's view has been laid out, so the
                // list view fragment is ready when the layout receives it.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        topOnlySwipeRefreshLayout.setListView(getViewFragment());
                    }
                });
            }
        }
    }
}
