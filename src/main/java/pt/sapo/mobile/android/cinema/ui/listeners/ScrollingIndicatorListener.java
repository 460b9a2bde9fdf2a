/*
 * Moves a shared indicator bar in step with a list's scroll. On the active pager page, each
 * onScroll compares the first visible child's top and position with the values saved on the
 * previous call. From that it derives direction and a pixel delta and passes them to the page's
 * scrollIndicatorTo or scrollIndicatorBy; when the bar is not moved it calls
 * notifyIndicatorScrolled instead. When scrolling goes idle with the bar partly open,
 * onScrollStateChanged snaps it fully open or closed. The bar is looked up in the activity at
 * construction; the active flag is only stored here and is read by InfiniteScrollListener.
 */
package pt.sapo.mobile.android.cinema.ui.listeners;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.fragments.ViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.RequestControllerFragment;

public class ScrollingIndicatorListener implements AbsListView.OnScrollListener {

    /**
     * The page whose indicator is driven; subclasses also send their content requests to it.
     */
    private RequestControllerFragment mListContent;
    /**
     * Static: shared by all instances and replaced by whichever listener was constructed last; held
     * weakly so it does not keep a destroyed activity's views.
     */
    private static WeakReference<ScrollView> mDummyActionBar = new WeakReference<ScrollView>(null);
    /**
     * Negated so it can be compared with upward deltas, which are negative. If 20 dp is 40 px, an
     * upward fling step of −10 px with the bar closed is ignored, while −60 px moves the bar.
     */
    public static final int MIN_ACCEL = -Utils.dipToPX(20);
    private boolean bDirectionUp; // true if up
    /**
     * Top in pixels of the first visible child at the previous onScroll. Together with its
     * position and height below, it lets the next call measure the delta.
     */
    private int anchorPoint = 0;
    private int anchorPointListPosition = 0;
    private int anchorPointItemSize = 0;
    /**
     * Leading items within which an upward scroll leaves a closed bar alone; it also gates the
     * idle snap.
     */
    private int firstPageLockCount = 1;
    /**
     * While true, upward scrolling away from the very top never moves the bar, and the idle snap
     * is disabled.
     */
    private boolean bLockToHeader = true;
    private boolean bFling = false;
    private boolean bActive = false;

    public ScrollingIndicatorListener(RequestControllerFragment child) {
        mListContent = child;
        // The constructor requires the controller to be a Fragment attached to an activity. Every
        // new listener overwrites the static bar reference.
        mDummyActionBar = new WeakReference<ScrollView>((ScrollView) ((Fragment) mListContent).getActivity().findViewById(R.id.indicator_scroller));

    }

    @Override
    public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The first visible row's view; when the list has no children it is null and the whole
        // update is skipped.
        View firstPosition = list.getChildAt(0);
        boolean screenIsValid = true;

        // Content that is not a pager Child has no indicator to move, so its scroll is left alone.
        ViewPagerFragment.Child child = mListContent instanceof ViewPagerFragment.Child ? (ViewPagerFragment.Child) mListContent : null;

        if(screenIsValid && firstPosition != null && getDummyActionBar() != null && child != null && child.isActivePage()) {

            int anchorPoint = firstPosition.getTop();
            // When the position changed, the scroll is up if the new first position is smaller.
            // Otherwise it is up if the top moved down, for example from −30 to −10.
            if (anchorPointListPosition != firstVisibleItem) {
                bDirectionUp = (anchorPointListPosition > firstVisibleItem);
            }
            else {
                bDirectionUp = (this.anchorPoint < anchorPoint);
            }

            boolean indicatorIsNotified = false;

            // At the very top the bar is set absolutely. For example, a top of −25 and a divider
            // of 2 call scrollIndicatorTo(23).
            if (firstVisibleItem == 0) {

                child.scrollIndicatorTo(-(firstPosition.getTop() + ((list instanceof ListView) ? ListView.class.cast(list).getDividerHeight() : 0)));

                indicatorIsNotified = true;

            } else if (bLockToHeader && bDirectionUp) {
                // doing nothing here
            } else {
                // The bar counts as open while its scrollY is below its height, meaning it is not
                // fully scrolled away.
                boolean indicatorIsOpen = getDummyActionBar().getScrollY() < getDummyActionBar().getHeight();

                // An upward scroll within the lock count with the bar closed is ignored, unless it
                // is a fling already past the lock count.
                if (bDirectionUp && firstPageLockCount > 0 && !indicatorIsOpen && !(firstPageLockCount < firstVisibleItem && bFling)) {

                } else {
                    int scrolled;

                    if (firstVisibleItem != anchorPointListPosition) {

                        if(bDirectionUp) {
                            // Going up across a row boundary needs a second visible child, and the
                            // delta is measured against that child's new top.
                            scrolled = this.anchorPoint - (list.getChildAt(1).getTop() + ((list instanceof ListView) ? ListView.class.cast(list).getDividerHeight() : 0));
                        } else {
                            // Going down across a boundary, the delta is the old top plus the old
                            // height plus the divider. For example, −80 + 100 + 2 gives 22.
                            scrolled = this.anchorPoint + anchorPointItemSize + ((list instanceof ListView) ? ListView.class.cast(list).getDividerHeight() : 0);
                        }
                    }
                    else {
                            // Within the same row the delta is the drop in top; for example,
                            // moving from −20 to −50 gives 30.
                            scrolled = this.anchorPoint - anchorPoint;
                    }

                    if (bFling && bDirectionUp && (scrolled > MIN_ACCEL && !indicatorIsOpen)) {

                    }
                    else {
                        child.scrollIndicatorBy(scrolled);
                        indicatorIsNotified = true;
                    }

                }

            }

            // Every guarded call that leaves the bar unmoved still notifies the page.
            if(!indicatorIsNotified) {
                child.notifyIndicatorScrolled();
            }

            // The anchor is saved only when the guard passed, so an inactive page keeps the anchor
            // from its last active scroll.
            this.anchorPoint = firstPosition.getTop();
            this.anchorPointItemSize = firstPosition.getHeight();
            this.anchorPointListPosition = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Updated on every state change so onScroll can tell a fling from a drag.
        bFling = (scrollState == SCROLL_STATE_FLING);

        if(getDummyActionBar() != null) {
            boolean indicatorIsOpen = getDummyActionBar().getScrollY() < getDummyActionBar().getHeight();
            // Snapping requires the header lock off, a lock count above zero, the first visible
            // position past that count, and the bar open. The view must be a ListView.
            if(!bLockToHeader && firstPageLockCount > 0 && firstPageLockCount < ListView.class.cast(view).getFirstVisiblePosition() && indicatorIsOpen) {
                if(scrollState == SCROLL_STATE_IDLE) {
                    // Snaps to the nearer end. With a height of 120, scrollY 50 is below 60, so
                    // the bar opens fully; scrollY 70 closes it.
                    if(getDummyActionBar().getScrollY() < getDummyActionBar().getHeight() / 2) {
                        getDummyActionBar().smoothScrollTo(0, 0);
                    } else {
                        getDummyActionBar().smoothScrollTo(0, getDummyActionBar().getHeight());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the scroller was not found or has been collected.
     */
    public static ScrollView getDummyActionBar() {
        return mDummyActionBar.get();
    }

    public void setFirstPageLockCount(int firstPageLockCount) {
        this.firstPageLockCount = firstPageLockCount;
    }

    public boolean isActive() {
        return bActive;
    }

    public void setActive(boolean active) {
        bActive = active;
    }

    public void setLockToHeader(boolean lockToHeader) {
        bLockToHeader = lockToHeader;
    }


    public RequestControllerFragment getListContent() {
        return mListContent;
    }

}
