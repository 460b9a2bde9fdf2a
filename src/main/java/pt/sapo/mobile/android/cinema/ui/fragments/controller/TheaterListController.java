/*
 * Tab controller for the theater list that adds a search box. Typed text is stored in the fragment
 * arguments under the search_filter key. While that filter is non-empty, non-NEW responses trigger
 * a local database query instead of normal handling. Error views show a fixed "no data" message
 * without refresh controls, and content-loaded notifications to the parent are suppressed. The
 * page always reports itself as active, and it sends page-view analytics when it is created and
 * when a menu item is selected.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ViewFlipper;

import com.android.volley.Request.Priority;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_METHOD;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.REQUEST_TYPE;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest.RESPONSE_STATUS;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.views.PullToRefreshListContentFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.TabListContentFragment;
import pt.sapo.mobile.android.cinema.ui.listeners.SoftKeyboardStateHelper;

/**
 * This controller is specific for the Theater list Activity.
 * 
 * A singular Controller is needed because a search *can* be performed on this
 * Activity.
 */
public class TheaterListController extends TabControllerFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (getActivity() != null) {
			MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
			// Sends page-view analytics only while attached to an activity.
			activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, "Salas", "", "", AnalyticsMetrics.ActionType.Click, "", "", "");
		}
	}

	/**
	 * @see pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// With no parent, a leftover filter is cleared on resume and the list is reloaded from the
		// database. The page therefore doesn't reopen with stale filtered results.
		if (getParent() == null) {
			final String searchFilterKey = getString(R.string.search_filter);
			if (getArguments().getString(searchFilterKey) != null &&
					getArguments().getString(searchFilterKey).length() > 0) {
				getArguments().putString(searchFilterKey, null);
				final TabListContentFragment viewFragment = getViewFragment();
				if (viewFragment != null) {
					final ArrayAdapter adapter = ArrayAdapter.class.cast(viewFragment.getListAdapter());
					adapter.clear();
				}
				queryDb();
			}
		}
	}

	@Override
	public boolean isActivePage() {
		// Always active, so base-class loading, IMMEDIATE priority and notifications all treat
		// this page as the visible one.
		return true;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);
		final MenuItem item = menu.findItem(R.id.search);
		final SearchView sv = new SearchView(
				((MainFragmentActivity) getActivity()).getSupportActionBar().getThemedContext());

		// Setup the new search view
		MenuItemCompat.setShowAsAction(item,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
						| MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The SearchView is built with the action bar's themed context so that it matches the
		// action bar's styling.
		MenuItemCompat.setActionView(item, sv);

		sv.setQueryHint("Pesquisar...");

		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				// Submitting does nothing more, because filtering already happens on every text
				// change.
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// Resources are read only while attached; a detached fragment does nothing.
				final String searchFilter = TheaterListController.this.isAdded() ? getArguments().getString(getResources().getString(R.string.search_filter)) : null;
				// Reads resources only while attached. The database is queried again only when the
				// text differs from the stored filter, so the same text never runs the same query
				// twice.
				if (TheaterListController.this.isAdded() &&
						(searchFilter == null || !searchFilter.equals(newText))) {
					final Resources res = getResources();
					getArguments().putString(res.getString(R.string.search_filter), newText);
					final PullToRefreshListContentFragment viewFragment = getViewFragment();
					if (viewFragment != null) {
						final ArrayAdapter adapter = ArrayAdapter.class.cast(viewFragment.getListAdapter());
						adapter.clear();

						// remove the progress view
						if (viewFragment.getListView() != null) {
							// The progress footer is removed because a database query returns the
							// filtered list directly, with nothing left to page in.
							viewFragment.removeProgressFooter(viewFragment.getListView());
						}
					}
					queryDb();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (getActivity() != null) {
			MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
			activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, "Salas", "", "", AnalyticsMetrics.ActionType.Click, "pesquisa", "", "");
		}

		final View view = getView();

		if (view != null) {
			// 15 dp converted to pixels. When the keyboard opens, the bottom padding becomes the
			// keyboard height so the message layout stays above it. When the keyboard closes, all
			// four sides go back to 15 dp.
			final int padding = Utils.dipToPX(15);
			SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view.findViewById(R.id.message_layout));
			softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
				@Override
				public void onSoftKeyboardOpened(int keyboardHeightInPx) {
					if (TheaterListController.this.isAdded() && view != null) {
						final View messageLayout = view.findViewById(R.id.message_layout);
						if (messageLayout != null) {
							messageLayout.setPadding(padding, padding, padding, keyboardHeightInPx);
						}
					}
				}

				@Override
				public void onSoftKeyboardClosed() {
					if (TheaterListController.this.isAdded() && view != null) {
						final View messageLayout = view.findViewById(R.id.message_layout);
						if (messageLayout != null) {
							messageLayout.setPadding(padding, padding, padding, padding);
						}
					}
				}
			});
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void treatErrorNotifications(final int contentSize,
											final REQUEST_METHOD method, final RESPONSE_STATUS status,
											final REQUEST_TYPE type) {
		// getResources needs the fragment to be attached here, and the view may be null, which
		// leads to the else branch.
		final String filter = getArguments().getString(getResources().getString(R.string.search_filter));
		final View view = getView();
		if (view != null && filter != null && filter.length() > 0) {
			// Fix GONE visibility not respected.
			final ViewFlipper contentFlipper = (ViewFlipper) view.findViewById(R.id.content_flipper);
			if (contentFlipper != null) {
				final View refreshButton = contentFlipper.findViewById(R.id.refresh_button);
				final View errorLabel = contentFlipper.findViewById(R.id.error_label);

				// make sure the refresh button and error label do not flash.
				final boolean bHasData = contentSize > 0;
				// Child 1 holds the data and child 0 the empty state. The flipper is switched only
				// when it is on the wrong child, so it doesn't flash.
				if (contentFlipper.getDisplayedChild() != (bHasData ? 1 : 0)) {
					contentFlipper.setDisplayedChild(bHasData ? 1 : 0);
				}

				refreshButton.setVisibility(View.GONE);
				errorLabel.setVisibility(View.GONE);
				// With a filter set, the refresh button and error label are hidden and a fixed
				// EMPTY search message is shown instead.
				showContentErrorMessage("N\u00e3o h\u00e1 dados para a pesquisa.", RESPONSE_STATUS.EMPTY);
			}
		} else {
			// Fix GONE visibility not respected.
			final ViewFlipper contentFlipper = view != null ? (ViewFlipper) view.findViewById(R.id.content_flipper) : null;
			if (contentFlipper != null) {
				final View refreshButton = contentFlipper.findViewById(R.id.refresh_button);
				final View errorLabel = contentFlipper.findViewById(R.id.error_label);
				// Without a filter, the two views hidden by the search branch are shown again
				// before the base handling runs.
				refreshButton.setVisibility(View.VISIBLE);
				errorLabel.setVisibility(View.VISIBLE);
			}
			super.treatErrorNotifications(contentSize, method, status, type);
		}
	}

	@Override
	public void treatResponse(final List content, final REQUEST_METHOD method, final REQUEST_TYPE requestType,
								final RESPONSE_STATUS responseStatus, final Class<? extends ContentRequest> callingClass) {
		if (isAdded()) {
			final String searchFilter = getArguments().getString(getResources().getString(R.string.search_filter));

			// standard treat mechanism
			if (isAdded() && (searchFilter == null || searchFilter.length() == 0 ||
					method == REQUEST_METHOD.NEW)) {
				// With no filter, or for a NEW request (queryDb issues NEW), the response goes
				// through normal handling. With a filter, other responses are discarded and the
				// database is queried again with the filter.
				super.treatResponse(content, method, requestType, responseStatus, callingClass);
			} else if (searchFilter != null && searchFilter.length() > 0) {// query the db only when there is a filter
				queryDb();
			}
		}
	}

	/**
	 * Queries the db for Theaters (there might be a search being performed)
	 */
	private void queryDb() {
		try {
			// The request class is created by reflection. Each failure is only printed, so a
			// failed query leaves the list as it was.
			ContentRequest.perform(getContentRequestClass(), this, REQUEST_METHOD.NEW, Priority.IMMEDIATE,
					REQUEST_TYPE.DB);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyContentLoaded() {
		// While a search filter is set, the parent is not told the page has loaded.
		final String searchFilter = getArguments().getString(getResources().getString(R.string.search_filter));
		// notify the content has been loaded
		if (searchFilter == null || searchFilter.length() == 0) {
			super.notifyContentLoaded();
		}
	}
}
