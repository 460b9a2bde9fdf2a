/*
 * Tab list page that, on every start, installs a ScrollingIndicatorListener built from its
 * controller as the scroll listener.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;

public abstract class DetailListContentFragment extends TabListContentFragment {

    @Override
    public void onStart() {
        super.onStart();
        setScrollListener(new ScrollingIndicatorListener(getController()));
    }

}
