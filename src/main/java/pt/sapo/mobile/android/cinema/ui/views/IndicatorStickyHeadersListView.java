/*
 * ListView with sticky section headers that keeps the pinned header below an indicator strip at
 * the top of the list. The strip's height is the content_dummy_header child's height minus the
 * vertical scroll of a dummy action bar obtained through static getters on the scroll listener
 * classes. Each override folds that height in: choosing the first visible item, placing the sticky
 * header's bottom edge in scrollChanged, hiding in-row headers above the strip, and fading the
 * pinned header as it is pushed up. These overrides read and write header state inherited from
 * StickyListHeadersListView, such as mHeader, mHeaderPosition and mHeaderBottomPosition.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.emilsjolander.components.stickylistheaders.WrapperView;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.RequestControllerFragment;
import pt.sapo.mobile.android.cinema.ui.listeners.InfiniteScrollListener;
import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;

public class IndicatorStickyHeadersListView extends
		StickyListHeadersListView {

	public IndicatorStickyHeadersListView(Context context) {
		super(context);
	}

	public IndicatorStickyHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndicatorStickyHeadersListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Resource id passed to init.
     */
    private int headerResId;

	/**
	 * Installs the inner scroll listener, lets list rows draw under the sticky header, and returns
	 * that listener so the caller can keep a reference to it.
	 */
	public StickyHeadersInfiniteScrollListener init(RequestControllerFragment
			child, int headerResId) {
        this.mOnScrollListener = new StickyHeadersInfiniteScrollListener
                (child);
        this.setOnScrollListener(mOnScrollListener);
        this.setDrawingListUnderStickyHeader(true);
        this.headerResId = headerResId;
		// The cast holds because mOnScrollListener was assigned the new listener just above.
		return (StickyHeadersInfiniteScrollListener) mOnScrollListener ;
	}

    @Override
    protected int fixedFirstVisibleItem(int firstVisibleItem) {
        // The cast's result is discarded; it throws ClassCastException only if the delegate is a
        // non-null object of another type.
        StickyHeadersInfiniteScrollListener.class.cast
                (mOnScrollListenerDelegate);
        View dummyActionBar =
                StickyHeadersInfiniteScrollListener.getDummyActionBar();
        int indicatorHeight = calculateIndicatorHeight(dummyActionBar);
        // Counts past children whose bottom edge is still above the strip: with a strip of 120 and
        // child bottoms of 50, 110 and 200, the position advances by 2; if no child reaches the
        // strip, the position is returned unchanged.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getBottom() >= indicatorHeight) {
                firstVisibleItem += i;
                break;
            }
        }

        return firstVisibleItem;
    }

    private int calculateIndicatorHeight(View dummyActionBar) {
        int indicatorHeight;
        // Searched within this view's hierarchy, so the strip height is 0 whenever the dummy
        // header row is not currently a child.
        View contentDummyHeader = findViewById(R.id.content_dummy_header);
        if (contentDummyHeader != null) {
            // Header height less the bar's scroll, with the scroll capped at the header height:
            // header 150 with scroll 40 gives 110, and scroll 200 gives 0.
            indicatorHeight =
                    contentDummyHeader.getHeight()
                            - Math.min(dummyActionBar.getScrollY(),
                            contentDummyHeader.getHeight());
        } else {
            indicatorHeight = 0;
        }
        return indicatorHeight;
    }

   @Override
    protected void scrollChanged(int reportedFirstVisibleItem) {
        int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
        // With an empty or missing adapter, or with sticky headers turned off, there is nothing to
        // pin.
        if (adapterCount == 0 || !mAreHeadersSticky) {
            return;
        }

        final int listViewHeaderCount = getHeaderViewsCount();
        // Turns the strip-adjusted child position into an adapter position by removing the
        // ListView header rows.
        int firstVisibleItem = fixedFirstVisibleItem(reportedFirstVisibleItem) - listViewHeaderCount;

        StickyHeadersInfiniteScrollListener.class.cast
                        (mOnScrollListenerDelegate);
        View dummyActionBar =
                StickyHeadersInfiniteScrollListener.getDummyActionBar();
        boolean indicatorIsVisible =
                dummyActionBar.getVisibility() == View.VISIBLE;
        int indicatorHeight;
        // A hidden bar contributes no strip, so the header then sits at the list's top.
        indicatorHeight = indicatorIsVisible ?
                calculateIndicatorHeight(dummyActionBar)
                : 0;

        // Reset
        if (firstVisibleItem < 0
                || firstVisibleItem > adapterCount - 1) {
            // An out-of-range position, for example while ListView header rows fill the top, ends
            // this pass after the inherited reset() and a visibility refresh.
            reset();
            invalidate();
            updateHeaderVisibilities();
            return;
        }

        // Update header view.
        if (mHeaderPosition == null || mHeaderPosition != firstVisibleItem) {
            // Rebuilds the header only when the position changes, passing the old view to
            // getHeaderView for reuse; alpha is set back to 1 because drawStickyHeader lowers it.
            mHeaderPosition = firstVisibleItem;
            mCurrentHeaderId = mAdapter.getHeaderId(firstVisibleItem);
            mHeader = mAdapter.getHeaderView(mHeaderPosition, mHeader, this);
            Utils.setAlphaRecursively(1.0f, mHeader);
            measureHeader();

        }

        final int childCount = getChildCount();

        if (childCount != 0) {
            // Find the next header view and get its position
            View viewToWatch = null;
            // Searches for the nearest row at or below the strip that starts a section (has a
            // header) or is a footer; that row is the one that pushes the pinned header up.
            int watchingChildDistance = Integer.MAX_VALUE;
            boolean viewToWatchIsFooter = false;
            for (int i = 0; i < childCount; i++) {
                View child = super.getChildAt(i);
                boolean childIsFooter = mFooterViews != null && mFooterViews.contains(child);

                int childDistance = child.getTop() - (mClippingToPadding ? getPaddingTop() : 0);
                // Skips the dummy header and rows above the strip. A row replaces the current
                // choice if there is none, if the choice neither has a header nor is a footer, or
                // if the row has a header or is a footer and lies closer to the top. Non-footer
                // candidates are cast to WrapperView, so every non-footer row must be one.
                if (child.getId() != R.id.content_dummy_header
                        && child.getTop() >= indicatorHeight && (
                        viewToWatch == null
                                || (!viewToWatchIsFooter && !((WrapperView) viewToWatch).hasHeader())
                                || (child instanceof WrapperView && (childIsFooter || ((WrapperView) child).hasHeader()) && childDistance < watchingChildDistance))) {
                    viewToWatch = child;
                    viewToWatchIsFooter = childIsFooter;
                    watchingChildDistance = childDistance;
                }
            }

            final int headerHeight = getHeaderHeight();
            if (viewToWatch != null
                    && (viewToWatchIsFooter || ((WrapperView) viewToWatch).hasHeader())) {

                // When firstVisibleItem equals the ListView header count, the first child is still
                // below the strip and padding does not clip, the header's bottom is placed on the
                // strip line, which puts the header above it.
                if (firstVisibleItem == listViewHeaderCount
                        && super.getChildAt(0).getTop() > indicatorHeight
                        && !mClippingToPadding) {
                    mHeaderBottomPosition = indicatorHeight;
                } else {
                    int paddingTop = mClippingToPadding ? getPaddingTop() : 0;
                    if (viewToWatch.getTop() >= indicatorHeight) {
                        // The incoming section row pushes the pinned header up: header 40, no
                        // padding, strip 100 and row top 120 give min(120, 140) = 120, so the
                        // header spans 80 to 120.
                        mHeaderBottomPosition =
                                Math.min(
                                        viewToWatch.getTop(),
                                        headerHeight + paddingTop
                                                + indicatorHeight);
                    } else {

                        mHeaderBottomPosition = headerHeight;
                        mHeaderBottomPosition = mHeaderBottomPosition < paddingTop ?
                                headerHeight + indicatorHeight + paddingTop
                                : mHeaderBottomPosition + indicatorHeight;
                    }
                }

            } else {
                // With no section row below, the header rests fully below the strip, at padding
                // plus header height plus strip height.
                mHeaderBottomPosition = (mClippingToPadding ? getPaddingTop() : 0)
                        + (headerHeight + indicatorHeight);
            }
        }

        updateHeaderVisibilities();
        invalidate();

    }

    @Override
    protected void updateHeaderVisibilities() {
        // Rows whose top is above this line (padding, plus the strip height when the bar is
        // visible) get their in-row header hidden, so it does not show next to the pinned one.
        int top = mClippingToPadding ? getPaddingTop() : 0;

        // Taken from ScrollingIndicatorListener, while the other overrides use the getter reached
        // through StickyHeadersInfiniteScrollListener.
        ScrollView dummyActionBar =
                ScrollingIndicatorListener.getDummyActionBar();
        boolean indicatorIsVisible =
                dummyActionBar.getVisibility() == View.VISIBLE;
        if (indicatorIsVisible){
            int indicatorHeight = calculateIndicatorHeight(dummyActionBar);
            top += indicatorHeight;
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = super.getChildAt(i);
            if (child instanceof WrapperView) {
                WrapperView wrapperViewChild = (WrapperView) child;
                if (wrapperViewChild.hasHeader()) {
                    View childHeader = wrapperViewChild.mHeader;
                    // A line of 100 with a row top of 90 gives INVISIBLE, while a row top of 100
                    // stays VISIBLE; INVISIBLE keeps the header's space, so row heights do not
                    // change.
                    if (wrapperViewChild.getTop() <
                            top) {
                        childHeader.setVisibility(View.INVISIBLE);
                    } else {
                        childHeader.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void drawStickyHeader(Canvas canvas) {
        int headerHeight = getHeaderHeight();
        // Places the header so its bottom edge sits at mHeaderBottomPosition; the clip runs from
        // the top padding, or 0, down to that edge.
        int top = mHeaderBottomPosition - headerHeight;
        mClippingRect.left = getPaddingLeft();
        mClippingRect.right = getWidth() - getPaddingRight();
        mClippingRect.bottom = top
                + headerHeight;
        mClippingRect.top = (mClippingToPadding ? getPaddingTop()
                : 0);
        // save and restore keep the clip and translation from affecting whatever is drawn after
        // the header.
        canvas.save();
        canvas.clipRect(mClippingRect);
        StickyHeadersInfiniteScrollListener.class.cast
                        (mOnScrollListenerDelegate);
        View dummyActionBar =
                StickyHeadersInfiniteScrollListener.getDummyActionBar();

        int indicatorHeight =
                calculateIndicatorHeight(dummyActionBar);
        // Fade factor giving how much of the header still lies below the strip: bottom 120, strip
        // 100 and header 40 give 0.5, and bottom 140 gives 1.
        float diff = (mHeaderBottomPosition
                - indicatorHeight) / (float) getHeaderHeight();

        canvas.translate(getPaddingLeft(), top);
        mHeader.draw(canvas);
        if (mHeader != null) {
            Utils.setAlphaRecursively(diff, mHeader);
        }
        canvas.restore();
    }

    /**
     * Passes every callback unchanged to InfiniteScrollListener; it exists as its own type, which
     * init installs and the overrides cast the delegate to.
     */
    class StickyHeadersInfiniteScrollListener extends InfiniteScrollListener {

		public StickyHeadersInfiniteScrollListener(RequestControllerFragment
				child) {
			super(child);
			
		}
		
		
		  @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            super.onScrollStateChanged(view, scrollState);
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int
	                visibleItemCount, int totalItemCount) {
	            super.onScroll(view, firstVisibleItem,
	                    visibleItemCount,
	                    totalItemCount);
	        }
	}
}
