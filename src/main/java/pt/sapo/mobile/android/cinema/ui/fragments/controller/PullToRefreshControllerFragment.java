/*
 * Hosts one list view fragment in a child container and ties a SwipeRefreshLayout to the
 * content-loading cycle. createViewFragments creates the view fragment class reflectively, hands
 * it this fragment's arguments and binds the refresh layout. A pull calls onRefresh, which asks
 * refreshContent whether to proceed and mirrors the answer onto the spinner. When a response
 * arrives the spinner is stopped, and the content flipper moves from its first child to its last
 * once the view fragment reports it is loaded.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import java.util.List;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.fragments.views.PullToRefreshListContentFragment;

public class PullToRefreshControllerFragment extends ListContentControllerFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout mPullToRefreshLayout;

    @SuppressWarnings({"unchecked"})
    @Override
    public void createViewFragments() {
        ViewFragment viewFragment = getViewFragment();
        // The view fragment is created only when none exists yet, so repeated calls keep the
        // current one.
        if (viewFragment == null && getViewFragmentClass() != null) {

            try {
                viewFragment = (ViewFragment) getViewFragmentClass().newInstance();
                setViewFragment(viewFragment);
                // The same arguments Bundle is handed over, so values the controller writes later,
                // such as a search filter, are also seen by the view fragment.
                Fragment.class.cast(viewFragment).setArguments(getArguments());
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            FragmentManager manager = getChildFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();

            transaction.replace(R.id.view_fragment_container, ((Fragment) viewFragment), viewFragment.getClass().getName());

            // The refresh layout is bound before the transaction commits, so the lookup relies on
            // this fragment's own view or the activity, not the child's view.
            setPullToRefreshLayout();

            transaction.commit();
        }
    }

    @SuppressWarnings("ConstantConditions")
    protected void setPullToRefreshLayout() {
        if (getView() != null) {

            // Looks in this fragment's view first and falls back to the activity. With the default
            // id the view fragment container itself must be a SwipeRefreshLayout, or the cast
            // throws ClassCastException.
            if (getView().findViewById(getPullToRefreshLayoutResId()) != null) {
                mPullToRefreshLayout = SwipeRefreshLayout.class.cast(getView().findViewById(getPullToRefreshLayoutResId()));
            } else {
                mPullToRefreshLayout = SwipeRefreshLayout.class.cast(getActivity().findViewById(getPullToRefreshLayoutResId()));
            }

            mPullToRefreshLayout.setOnRefreshListener(this);

        }
    }

    protected int getPullToRefreshLayoutResId() {
        return R.id.view_fragment_container;
    }

    public SwipeRefreshLayout getPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    @Override
    protected void loadIfNeeded() {
        if (isAdded()) {
            ViewFlipper contentSwitcher = ViewFlipper.class.cast(getView().findViewById(R.id.content_flipper));


            //se já tem conteúdo e ainda mostra a primeira vista, passa para a vista final
            if (isLoaded() && contentSwitcher.getDisplayedChild() == 0) {
                // Unlike the base version there is no running-request check, and when content is
                // already loaded the flipper jumps to its last child without animation.
                contentSwitcher.setDisplayedChild(contentSwitcher.getChildCount() - 1);
            } else if (!isLoaded()) {
                loadContent();
            }


        }
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    public boolean refreshContent(boolean force) {
        // A refresh goes ahead only if the parent allows it and the view still exists.
        boolean doRefresh = super.refreshContent(force) && getView() != null;

        if (doRefresh) {
            ViewSwitcher statusSwitcher = ViewSwitcher.class.cast(getView().findViewById(R.id.progress));

            // Child 1 of the progress switcher means the refresh state is already showing; it is
            // reset to child 0 instead of fading the content out.
            boolean inRefreshStatus = statusSwitcher.getDisplayedChild() == 1;

            if (!inRefreshStatus) {
                ViewFlipper contentSwitcher = ViewFlipper.class.cast(getView().findViewById(R.id.content_flipper));
                // Otherwise the content fades from the last child back to the first, loading
                // child.
                fadeOutViewAnimator(contentSwitcher, contentSwitcher.getChildCount() - 1, 0);
            } else {
                statusSwitcher.setDisplayedChild(0);
            }
        }

        return doRefresh;
    }

    @Override
    public void treatResponse(List content, ContentRequest.REQUEST_METHOD method, ContentRequest.REQUEST_TYPE requestType, ContentRequest.RESPONSE_STATUS status, Class<? extends ContentRequest> callingClass) {

        super.treatResponse(content, method, requestType, status, callingClass);

        // The spinner is stopped for every response, whatever its status, before checking whether
        // to reveal the content.
        setRefreshStatus(false);

        notifyContentLoaded();

    }

    public void setRefreshStatus(boolean refreshing) {
        if (mPullToRefreshLayout != null) {
            // setRefreshing is called only when the requested state differs from isRefreshing,
            // which also counts active queued requests for this fragment.
            if (isRefreshing() != refreshing) {
                mPullToRefreshLayout.setRefreshing(refreshing);
            }
        }
    }

    @Override
    public PullToRefreshListContentFragment getViewFragment() {
        return (PullToRefreshListContentFragment) super.getViewFragment();

    }

    @Override
    public void notifyContentLoaded() {

        if (isAdded() && getView() != null) {

            ViewFlipper contentSwitcher = ViewFlipper.class.cast(getView().findViewById(R.id.content_flipper));
            // The flipper advances only while it still shows the first child and the view fragment
            // reports it is loaded; it fades out and then settles on the last child.
            if (contentSwitcher != null && getViewFragment() != null && getViewFragment().isLoaded() &&
                    contentSwitcher.getDisplayedChild() == 0) {
                fadeOutViewAnimator(contentSwitcher, 0, contentSwitcher.getChildCount() - 1);
                contentSwitcher.setDisplayedChild(contentSwitcher.getChildCount() - 1);
            }
        }
    }

    public boolean isRefreshing() {
        // True while the spinner is showing or while the app request queue reports activity for
        // this fragment.
        return (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing())
                || CinemaApp.getRequestQueue().isActive(this);
    }

    @Override
    public void onRefresh() {
        // The result of refreshContent(false) becomes the spinner state, so the spinner stays on
        // only when a refresh actually started.
        setRefreshStatus(refreshContent(false));
    }
}
