/*
 * Drives a movie list that works either standalone, where it owns an options menu with a search
 * box, or as a tab inside a parent pager, where analytics events carry the tab title. The search
 * text lives in the fragment arguments under the search filter key. Typing clears the adapter and
 * issues an immediate DB-only request through queryDb. While that key holds non-empty text, the
 * response, error and content-loaded hooks take search-specific paths instead of the inherited
 * ones. The referral id argument is read for each page analytics event, and onCreate and
 * becameActive then blank it so later events send an empty source.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ViewFlipper;

import com.android.volley.Request;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.views.PullToRefreshListContentFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.TabListContentFragment;
import pt.sapo.mobile.android.cinema.ui.listeners.SoftKeyboardStateHelper;

public class MovieListController extends TabControllerFragment {

    @SuppressWarnings({"ConstantConditions"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu, and with it the search box, is only offered when there is no parent
        // tab container.
        if (getParent() == null) {
            setHasOptionsMenu(true);
        }
        if (getActivity() != null) {
            final MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
            // getArguments is assumed non-null here; the referral id falls back to an empty string
            // when the key is absent.
            String externalSource = getArguments().getString(getString(R.string.referral_id), "");
            if (getParent() == null) {
                activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, "Cartaz",
                        "",
                        "", AnalyticsMetrics.ActionType.Click, "", externalSource, "");
            }

            // Blanking the referral after reporting it means later analytics from this fragment
            // carry an empty external source unless the argument is set again.
            getArguments().putString(getString(R.string.referral_id), "");
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (getParent() == null) {
            String searchFilterKey = getString(R.string.search_filter);

            // A filter still stored on resume, even an empty one, is reset to null, the adapter is
            // emptied and the DB is queried again, so the list comes back unfiltered.
            if (getArguments().getString(searchFilterKey) != null) {
                getArguments().putString(searchFilterKey, null);
                TabListContentFragment listFragment = getViewFragment();
                if (listFragment != null) {
                    ArrayAdapter.class.cast(listFragment.getListAdapter()).clear();
                }

                queryDb();
            }
        } else {
            // In a tab container the page request on resume is sent only for the tab that is
            // currently active, tagged with its tab title.
            if (isAdded() && isActivePage() && getActivity() != null) {
                final MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
                String externalSource = getArguments().getString(getString(R.string.referral_id), "");
                activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, "Estreia",
                        getParent().getTabTitle(this), "",
                        AnalyticsMetrics.ActionType.Click, "", externalSource, "");
            }
        }

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void setPullToRefreshLayout() {
        super.setPullToRefreshLayout();
        // Inside a tab container the refresh spinner is pushed down by the tab indicator height so
        // it appears below the tabs.
        if (getParent() != null) {
            SwipeRefreshLayout refreshLayout = getPullToRefreshLayout();
            if (refreshLayout != null && getActivity() != null) {
                getPullToRefreshLayout().setProgressViewOffset(false, 0, getResources().getDimensionPixelOffset(R.dimen.tab_indicator_height));
            }
        }
    }

    @Override
    public boolean isActivePage() {
        // A standalone list always counts as the active page; as a tab it defers to the parent's
        // decision.
        return getParent() == null || super.isActivePage();
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    public void becameActive() {

        super.becameActive();

        if (getActivity() != null) {
            final MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
            String externalSource = getArguments().getString(getString(R.string.referral_id), "");
            // Standalone lists report a plain page view, while tabbed ones go through
            // becameActiveAnalytics to include the tab title; either way the referral is blanked
            // afterwards.
            if (getParent() == null) {
                activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, "Cartaz",
                        "",
                        "", AnalyticsMetrics.ActionType.Click, "", externalSource, "");

            } else {
                becameActiveAnalytics(activity, externalSource);
            }
            getArguments().putString(getString(R.string.referral_id), "");
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void becameActiveAnalytics(MainFragmentActivity activity, String externalSource) {
        // Guards on the fragment still being attached even though the activity is passed in;
        // getParent must be non-null here, which becameActive ensures.
        if (getActivity() != null) {
            activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, "Estreia", getParent().getTabTitle(this), "",
                    AnalyticsMetrics.ActionType.Click, "", externalSource, "");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        // Building the SearchView from the action bar's themed context makes it match action bar
        // styling; this casts the activity and needs it attached with a support action bar.
        SearchView searchView = new SearchView(((MainFragmentActivity) getActivity()).getSupportActionBar().getThemedContext());

        // The search item shows as an action view that stays collapsed to its icon until tapped.
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        searchView.setQueryHint("Pesquisar...");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit adds nothing because the list is already re-queried on each text change;
                // returning true marks the event as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                String oldQuery = getArguments().getString(getResources().getString(R.string.search_filter));
                // Only a real change re-queries: a stored filter of "ab" followed by "ab" does
                // nothing, while "abc" is stored and triggers a new DB query.
                if (isAdded() && (oldQuery == null || !oldQuery.equals(query))) {
                    Resources resources = getResources();

                    getArguments().putString(resources.getString(R.string.search_filter), query);

                    PullToRefreshListContentFragment listFragment = getViewFragment();
                    if (listFragment != null) {
                        ArrayAdapter.class.cast(listFragment.getListAdapter()).clear();
                        if (listFragment.getListView() != null) {
                            // The progress footer is removed so no loading footer remains under
                            // the emptied list while the DB query runs.
                            listFragment.removeProgressFooter(listFragment.getListView());
                        }
                    }

                    queryDb();
                }
                return true;
            }

        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any options item selection is logged as a "pesquisa" page view, since no item id is
        // checked.
        if (getActivity() != null) {
            MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
            if (getParent() == null) {
                activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, "Cartaz", "", "",
                        AnalyticsMetrics.ActionType.Click, "pesquisa", "", "");
            } else {
                activity.sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_VIEW, "Estreia", getParent().getTabTitle(this),
                        "", AnalyticsMetrics.ActionType.Click, "pesquisa", "", "");
            }
        }

        final View view = getView();
        if (view != null) {
            // 15 dp converted to pixels, used as the resting padding of the message layout on all
            // four sides.
            final int padding = Utils.dipToPX(15);
            // Each selection attaches a new keyboard helper on the message layout. When the
            // keyboard opens, the bottom padding becomes the keyboard height so the message stays
            // above it; when it closes, the uniform 15 dp padding is restored.
            SoftKeyboardStateHelper keyboardStateHelper = new SoftKeyboardStateHelper(view.findViewById(R.id.message_layout));
            keyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    // The fragment may be detached by the time the keyboard callback fires, so the
                    // view is only touched while it is still added.
                    if (isAdded() && view != null) {
                        View messageLayout = view.findViewById(R.id.message_layout);
                        if (messageLayout != null) {
                            messageLayout.setPadding(padding, padding, padding, keyboardHeightInPx);
                        }
                    }
                }

                @Override
                public void onSoftKeyboardClosed() {
                    if (isAdded() && view != null) {
                        View messageLayout = view.findViewById(R.id.message_layout);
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
    protected void treatErrorNotifications(int responseSize, ContentRequest.REQUEST_METHOD method, ContentRequest.RESPONSE_STATUS status, ContentRequest.REQUEST_TYPE requestType) {
        Resources resources = getResources();
        String searchFilter = getArguments().getString(resources.getString(R.string.search_filter));
        View view = getView();
        // With a search active the parent's error handling is bypassed. The flipper shows child 1
        // when the response had items and child 0 otherwise; for example responseSize 0 gives
        // child 0. The refresh button and error label are hidden, and a no-results message is
        // shown with EMPTY status.
        if (view != null && searchFilter != null && searchFilter.length() > 0) {

            ViewFlipper contentFlipper = ViewFlipper.class.cast(view.findViewById(R.id.content_flipper));

            if (contentFlipper != null) {
                View refreshButton = contentFlipper.findViewById(R.id.refresh_button);
                View errorLabel = contentFlipper.findViewById(R.id.error_label);

                int displayedChild;
                if (responseSize > 0) {
                    displayedChild = 1;
                } else {
                    displayedChild = 0;
                }

                // setDisplayedChild is only called when the target child differs from the one
                // shown.
                if (contentFlipper.getDisplayedChild() != displayedChild) {
                    contentFlipper.setDisplayedChild(displayedChild);
                }

                refreshButton.setVisibility(View.GONE);
                errorLabel.setVisibility(View.GONE);

                showContentErrorMessage("Não há dados para a pesquisa.",
                        ContentRequest.RESPONSE_STATUS.EMPTY);
            }

        } else {
            // Without a search, the refresh button and error label that the search branch may have
            // hidden are made visible again before the parent handles the error.
            ViewFlipper contentFlipper = view != null
                    ? ViewFlipper.class.cast(view.findViewById(R.id.content_flipper)) : null;
            if (contentFlipper != null) {
                View refreshButton = contentFlipper.findViewById(R.id.refresh_button);
                View errorLabel = contentFlipper.findViewById(R.id.error_label);

                refreshButton.setVisibility(View.VISIBLE);
                errorLabel.setVisibility(View.VISIBLE);
            }

            super.treatErrorNotifications(responseSize, method, status, requestType);
        }

    }

    @Override
    public void treatResponse(List content, ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType, ContentRequest.RESPONSE_STATUS status, Class<? extends ContentRequest> callingClass) {

        if (isAdded()) {
            Resources resources = getResources();
            String searchFilter = getArguments().getString(resources.getString(R.string.search_filter));
            // Responses reach the parent when no filter is set or the method is NEW, which is what
            // queryDb issues.
            if (
                    isAdded()
                            && (
                            searchFilter == null
                                    || searchFilter.length() == 0
                                    ||
                                    method == ContentRequest.REQUEST_METHOD.NEW
                    )
                    ) {
                super.treatResponse(content, method, requestType, status, callingClass);
            } else {

                // Any other response arriving while a filter such as "abc" is set is dropped and
                // replaced by a fresh DB query, so the list shows the filtered local data.
                if (searchFilter != null && searchFilter.length() > 0) {

                    queryDb();
                }

            }
        }
    }

    /**
     * Runs the registered content request class reflectively as a NEW, IMMEDIATE, DB-only request.
     * Reflection failures are only printed, which leaves the already cleared list empty.
     */
    private void queryDb() {
        try {
            ContentRequest.perform(getContentRequestClass(), this, ContentRequest.REQUEST_METHOD.NEW, Request.Priority.IMMEDIATE, ContentRequest.REQUEST_TYPE.DB);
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

        Resources resources = getResources();
        String searchFilter = getArguments().getString(resources.getString(R.string.search_filter));
        // While searching, the parent's switch from the loading view to the content view is
        // skipped; treatErrorNotifications drives the flipper instead.
        if (searchFilter == null || searchFilter.length() == 0) {
            super.notifyContentLoaded();
        }
    }

}
