/*
 * Base for controller pages hosted in a ViewPagerFragment, turning the pager's visibility hint
 * into becameActive and becameHidden calls. A page becoming active starts loading if it has no
 * request running and is not loaded, or tells the parent that it is already loaded. It then turns
 * on infinite scrolling and activates its view fragment. A hidden page stops asking for more
 * items.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.controller;

import android.support.v4.app.Fragment;

import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.ViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.TabListContentFragment;
import pt.sapo.mobile.android.cinema.ui.listeners.InfiniteScrollListener;
import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;

public abstract class ViewPagerControllerFragment extends PullToRefreshControllerFragment
        implements ViewPagerFragment.Child {

    /**
     * Keeps the last hint, since setUserVisibleHint may arrive before the fragment is added and
     * isActivePage needs the value later.
     */
    private boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visible = isVisibleToUser;


        // we have to check if isAdded to know if our layout is valid and
        // avoided to run the code if it is not
        if (isAdded()) {
            if (visible) {
                becameActive();
            } else {
                becameHidden();
            }
        }
    }

    @Override
    public void becameActive() {
        assert isAdded();

        // A non-null running request means a load is already under way, so neither a new load nor
        // the loaded notice is sent.
        if (isRunningRequest() == null) {
            if (!isLoaded()) {
                loadContent();
            } else {
                getParent().notifyPageLoaded(this);
            }
        }

        ScrollingIndicatorListener scrollListener = getViewFragment().getScrollListener();
        // Only infinite-scroll listeners are switched on; other scroll listeners are left as they
        // are.
        if (scrollListener instanceof InfiniteScrollListener) {
            InfiniteScrollListener.class.cast(scrollListener).setActive(true);
        }

        getViewFragment().becameActive();

        if (getActivity() != null) {
            // Each activation asks the activity to handle ads again for the page now shown.
            MainFragmentActivity.class.cast(getActivity()).handleAds();
        }
    }

    @Override
    public void becameHidden() {
        assert isAdded();

        // Hiding only stops further page requests; the listener enabled in becameActive is left as
        // it is.
        if (getViewFragment() != null) {
            getViewFragment().shouldRequestMore(false);
        }
    }

    @Override
    public boolean isActivePage() {
        return visible;
    }

    @Override
    public ViewPagerFragment getParent() {
        Fragment parent = getParentFragment();

        // Only checked when assertions are enabled; otherwise a non-ViewPagerFragment parent fails
        // at the cast with ClassCastException.
        assert parent instanceof ViewPagerFragment
                : "Illegal parent fragment : " + parent.getClass().getSimpleName();

        return ViewPagerFragment.class.cast(parent);
    }

    @Override
    public TabListContentFragment getViewFragment() {

        // Returns null instead of failing when the view fragment is missing or is another type.
        return (super.getViewFragment() != null && super.getViewFragment()
                instanceof TabListContentFragment)
                ? TabListContentFragment.class.cast(super.getViewFragment()) : null;
    }
}
