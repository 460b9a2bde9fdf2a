/*
 * List page that, on every start, sets a dummy list header's height from the indicator height
 * reported by the parent IndicatorViewPagerFragment.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.views;

import android.view.View;
import android.view.ViewGroup;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.ui.fragments.IndicatorViewPagerFragment;

public abstract class IndicatorListContentFragment extends PullToRefreshListContentFragment {
    @Override
    public void onStart() {
        super.onStart();
        postUpdateDummyHeaderHeight();
    }

    public void postUpdateDummyHeaderHeight() {

        // The update is posted to the scroller's queue, so it runs later on the UI thread rather
        // than inside onStart; nothing is posted when either view is missing.
        final ViewGroup indicatorScroller = (ViewGroup) getActivity().findViewById(R.id.indicator_scroller);
        final View dummyView = getListView().findViewById(R.id.content_dummy_header);

        if (indicatorScroller != null && dummyView != null) {
            indicatorScroller.post(new Runnable() {
                @Override
                public void run() {
                    updateDummyHeaderHeight(indicatorScroller, dummyView);
                }
            });
        }

    }

    protected void updateDummyHeaderHeight(ViewGroup indicatorScroller, View dummyView) {
        // Checked again because the posted Runnable can run after detach. The controller's parent
        // fragment must be an IndicatorViewPagerFragment, or the cast throws.
        if (isAdded()) {
            IndicatorViewPagerFragment parent = IndicatorViewPagerFragment.class
                    .cast(getController().getParentFragment());
            int indicatorScrollerHeight = parent.getIndicatorHeight();
            dummyView.setLayoutParams(getDummyViewLayoutParams(indicatorScrollerHeight));
        }
    }

}
