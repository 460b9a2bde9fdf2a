package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.emilsjolander.components.stickylistheaders.WrapperView;

import pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment;
import pt.sapo.mobile.android.cinema.ui.listeners.InfiniteScrollListener;
import pt.sapo.mobile.android.cinema.ui.listeners.ScrollingIndicatorListener;
import pt.sapo.mobile.android.sapokit.common.Log;

public class StickyHeadersListView extends StickyListHeadersListView {

	private int headerResId;

	public StickyHeadersListView(final Context context) {
		super(context);
	}

	public StickyHeadersListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyHeadersListView(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Installs the infinite scroll listener and remembers the id of the indicator view.
	 *
	 * @return the installed StickyHeadersInfiniteScrollListener
	 */
	public StickyHeadersInfiniteScrollListener init(final TabControllerFragment child, final int headerResId) {
		mOnScrollListener = new StickyHeadersInfiniteScrollListener(child);
		setOnScrollListener(mOnScrollListener);
		setDrawingListUnderStickyHeader(true);
		this.headerResId = headerResId;
		return (StickyHeadersInfiniteScrollListener) mOnScrollListener;
	}

	@Override
	protected void scrollChanged(final int reportedFirstVisibleItem) {
		// An absent adapter counts as empty, so the early return below also covers a null
		// mAdapter.
		final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();

		// Return early for no items or sticky headers are disabled.
		if (adapterCount == 0 || !mAreHeadersSticky) {
			return;
		}

		// Account for ListViews header views.
		final int listViewHeaderCount = getHeaderViewsCount();
		// Adapter positions exclude the ListView's own header views, so the offset is subtracted
		// before comparing with the adapter count.
		final int firstVisibleItem = getFirstVisiblePosition() - listViewHeaderCount;

		// Reset any sticky header state if there are no visible items OR we
		// have scrolled past the bounds of our adapters data.
		if (firstVisibleItem < 0 || firstVisibleItem > adapterCount - 1) {
			reset();
			updateHeaderVisibilities();
			invalidate();
			return;
		}

		final boolean indicatorIsVisible = indicatorIsVisible();
		// The indicator height is only applied when the scroll delegate is the infinite scroll
		// listener installed by init; otherwise the header sits at the plain top.
		final int indicatorHeight = mOnScrollListenerDelegate instanceof StickyHeadersInfiniteScrollListener ? getIndicatorHeight() : 0;
		// The sticky header only switches to a new position when the first child's bottom has
		// cleared the indicator; while the indicator covers it, the previous header stays in
		// place.
		if ((mHeaderPosition == null || mHeaderPosition != firstVisibleItem) && (!indicatorIsVisible || super.getChildAt(0).getBottom() >= indicatorHeight)) {
			mHeaderPosition = firstVisibleItem;
			mCurrentHeaderId = mAdapter.getHeaderId(firstVisibleItem);
			mHeader = mAdapter.getHeaderView(mHeaderPosition, mHeader, this);
			measureHeader();
		}

		final int childCount = getChildCount();
		if (childCount != 0) {
			View viewToWatch = null;
			int watchingChildDistance = Integer.MAX_VALUE;
			boolean viewToWatchIsFooter = false;
			for (int i = 0; i < childCount; i++) {
				final View child = super.getChildAt(i);

				final boolean childIsFooter = mFooterViews != null && mFooterViews.contains(child);
				// Children above the padding line (negative distance) can never push the sticky
				// header, so they are skipped.
				final int childDistance = child.getTop() - (mClippingToPadding ? getPaddingTop() : 0);

				if (childDistance < 0) {
					continue;
				}

				// Take the child if nothing viable is watched yet, or if it is a viable
				// child (footer or header-carrying) closer than the current one.
				if (viewToWatch == null
						|| !viewToWatchIsFooter && !((WrapperView) viewToWatch).hasHeader()
						|| (childIsFooter || ((WrapperView) child).hasHeader()) && childDistance < watchingChildDistance) {
					viewToWatch = child;
					viewToWatchIsFooter = childIsFooter;
					watchingChildDistance = childDistance;
				}
			}

			final int headerHeight = getHeaderHeight();
			if (viewToWatch != null && (viewToWatchIsFooter || ((WrapperView) viewToWatch).hasHeader())) {
				// The first item sitting below the top with no padding clipping keeps the header
				// bottom at 0.
				if (firstVisibleItem == listViewHeaderCount && super.getChildAt(0).getTop() > 0 && !mClippingToPadding) {
					mHeaderBottomPosition = 0;

				} else {
					final int paddingTop = mClippingToPadding ? getPaddingTop() : 0;
					// A watched view below the indicator pushes the header up: the header bottom
					// is its top, capped at header height plus padding plus indicator. For
					// example, header 40, padding 0, indicator 50 and view top 70 give 70.
					if (viewToWatch.getTop() >= indicatorHeight) {
						mHeaderBottomPosition = Math.min(viewToWatch.getTop(), headerHeight + paddingTop + indicatorHeight);
					} else {
						mHeaderBottomPosition = headerHeight + indicatorHeight;
						// When the watched view is under the indicator, the header bottom is
						// header plus indicator, but never less than header plus padding.
						mHeaderBottomPosition = mHeaderBottomPosition < paddingTop ? headerHeight + paddingTop : mHeaderBottomPosition;
					}
				}
			} else {
				// With no footer or header-carrying view in sight, the header rests fully at its
				// natural height below the padding and the indicator.
				mHeaderBottomPosition = headerHeight + (mClippingToPadding ? getPaddingTop() : 0) + indicatorHeight;
			}
		}

		updateHeaderVisibilities();
		invalidate();
	}

	/**
	 * Visible part of the indicator: its height minus how far the dummy action bar has scrolled,
	 * never below 0. For example, 120 high scrolled by 50 gives 70, and scrolled by 150 gives 0.
	 */
	protected int getIndicatorHeight() {
		StickyHeadersInfiniteScrollListener.class.cast(mOnScrollListenerDelegate);
		final View dummyActionBar = StickyHeadersInfiniteScrollListener.getDummyActionBar();
		return indicatorIsVisible() ? Math.max(0, dummyActionBar.findViewById(headerResId).getHeight() - dummyActionBar
				.getScrollY()) : 0;
	}

	/**
	 * Returns false when the indicator view with headerResId is absent from the dummy action bar.
	 */
	protected boolean indicatorIsVisible() {
		final ScrollView dummyActionBar = ScrollingIndicatorListener.getDummyActionBar();
		return dummyActionBar.findViewById(headerResId) != null
				&& dummyActionBar.findViewById(headerResId).getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the headers of item views whose top lies above the sticky area (padding plus visible indicator) and shows the others.
	 */
	@Override
	protected void updateHeaderVisibilities() {
		int top = mClippingToPadding ? getPaddingTop() : 0;
		final boolean indicatorIsVisible = indicatorIsVisible();
		if (indicatorIsVisible) {
			top += getIndicatorHeight();
		}

		Log.e("Cinema", "UpdateHeaderVisibilities : top" + top);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = super.getChildAt(i);
			if (child instanceof WrapperView) {
				WrapperView wrapperViewChild = (WrapperView) child;
				if (wrapperViewChild.hasHeader()) {
					View childHeader = wrapperViewChild.mHeader;
					// Item headers above the sticky area would overlap the floating sticky header,
					// so they are hidden without changing layout.
					if (wrapperViewChild.getTop() < top) {
						childHeader.setVisibility(View.INVISIBLE);
					} else {
						childHeader.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	class StickyHeadersInfiniteScrollListener extends InfiniteScrollListener {

		public StickyHeadersInfiniteScrollListener(TabControllerFragment child) {
			super(child);
		}

		/**
		 * Keeps the superclass behavior.
		 */
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			super.onScrollStateChanged(view, scrollState);
		}

		/**
		 * Keeps the superclass behavior.
		 */
		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
