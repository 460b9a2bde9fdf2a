/*
 * Keeps a shared indicator header, owned by the parent tab pager fragment, in step with this
 * page's ScrollView. After a subclass passes its ScrollView to initScrollView, the first touch
 * registers a listener that sends each scroll Y to the parent. While this page is visible, it then
 * copies the parent's indicator offset back. Hiding the page stores its scroll Y and unregisters
 * the listener, and onResume scrolls back down to it. Both offsets survive recreation in the saved
 * bundle.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.IndicatorViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.ViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.ParallaxTabsViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.TabsViewPagerFragment;

public abstract class ViewPagerScrollingFragment extends Fragment implements ViewPagerFragment.Child, IndicatorViewPagerFragment.IndicatorScrollerListener {
	/**
	 * Last value given to setUserVisibleHint; isActivePage returns it and setIndicatorScroll
	 * checks it.
	 */
	private boolean bVisible;
	private boolean bListenerAdded = false;
	/**
	 * While true, scroll changes are not forwarded to the indicator; the parallax parent keeps it
	 * set for as long as its pager is not idle.
	 */
	private boolean bLocked = false;

	/**
	 * mScroll is this page's own scroll Y, saved when hidden; mIndicatorScroll is the parent's
	 * indicator offset as last seen while this page was active.
	 */
	private int mScroll, mIndicatorScroll;
	private ScrollView mScrollView;

	private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			if (!bLocked && isAdded() && mScrollView != null) {
				// The absolute scroll Y is the target, so content scrolled 120 px asks the parent
				// for an indicator offset of 120.
				scrollIndicatorTo(mScrollView.getScrollY());
			}
		}
	};

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		if (state != null) {
			mScroll = state.getInt("mScroll");
			mIndicatorScroll = state.getInt("mIndicatorScroll");
		}
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		if (state != null) {
			mScroll = state.getInt("mScroll");
			mIndicatorScroll = state.getInt("mIndicatorScroll");
		}
	}

	@Override
	public void onViewStateRestored(Bundle state) {
		super.onViewStateRestored(state);
		if (state != null) {
			mScroll = state.getInt("mScroll");
			mIndicatorScroll = state.getInt("mIndicatorScroll");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putInt("mScroll", mScroll);
		state.putInt("mIndicatorScroll", mIndicatorScroll);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only scrolls down. A saved 400 with the view at 0 is applied 50 ms later, while a view
		// already at or past 400 is left alone.
		if (mScrollView != null && mScroll > mScrollView.getScrollY()) {
				mScrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScrollView.setScrollY(mScroll);
					}
				}, 50);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Pads the view with the given id so its content starts below the visible indicator and pager
	 * header. For example, heights 48 and 200, with dipToPX(15) giving 30, yield top padding 278
	 * and 30 on the other sides; a hidden or missing part adds 0. The work is posted, so the
	 * heights are read after the header has been laid out.
	 */
	protected void updateDummyHeaderHeight(final int id) {
		final View indicatorScroller = getActivity().findViewById(R.id.indicator_scroller);
		if (indicatorScroller != null) {
			indicatorScroller.post(new Runnable() {
				@Override
				public void run() {
					View view = getView();
					if (view != null) {
						View indicator = indicatorScroller.findViewById(R.id.indicator);
						View pagerHeader = indicatorScroller.findViewById(R.id.pager_header);
						int height = (indicator != null && indicator.getVisibility() == View.VISIBLE) ? indicator.getHeight() : 0;
						height += (pagerHeader != null && pagerHeader.getVisibility() == View.VISIBLE) ? pagerHeader.getHeight() : 0;
						int padding = Utils.dipToPX(15);
						view.findViewById(id).setPadding(padding, padding + height, padding, padding);
					}
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Recorded even when detached, but the active and hidden callbacks run only while the
		// fragment is added.
		bVisible = isVisibleToUser;
		if (isAdded()) {
			if (bVisible) {
				becameActive();
			} else {
				becameHidden();
			}
		}
	}

	private void addScrollListener() {
		if (!bListenerAdded && mScrollView != null) {
			mScrollView.getViewTreeObserver().addOnScrollChangedListener(
							onScrollChangedListener);
			bListenerAdded = true;
		}
	}

	/**
	 * Unregistering stops a hidden page from driving the shared indicator; clearing the flag lets
	 * the next touch register the listener again.
	 */
	@Override
	public void becameHidden() {
		if (mScrollView != null) {
			mScroll = mScrollView.getScrollY();
			mScrollView.getViewTreeObserver()
							.removeOnScrollChangedListener(onScrollChangedListener);
			bListenerAdded = false;
		}
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public boolean isActivePage() {
		return bVisible;
	}

	@Override
	public TabsViewPagerFragment getParent() {
		//noinspection ConstantConditions
		return (getParentFragment() instanceof TabsViewPagerFragment) ? (TabsViewPagerFragment) getParentFragment() : null;
	}

	@Override
	public void becameActive() {
		if (getActivity() != null) {
			MainFragmentActivity.class.cast(getActivity()).handleAds();
		}
	}

	public abstract void resetScroll();

	protected void initScrollView(ScrollView scrollView) {
		mScrollView = scrollView;
		// The listener is added on the first down event, or on a move if none is registered yet.
		// Returning false leaves the touch handling to the ScrollView.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
								(!bListenerAdded && event.getAction() == MotionEvent.ACTION_MOVE)) {
					addScrollListener();
				}
				return false;
			}
		});
	}

	@Override
	public void setLocked(boolean bLocked) {
		this.bLocked = bLocked;
	}

	@Override
	public void notifyIndicatorScrolled() {
		// During a swipe under a parallax parent the call is dropped, so the parent's own blending
		// alone moves the indicator; otherwise the parent moves it and this page records the
		// result.
		if (!(getParent() instanceof ParallaxTabsViewPagerFragment) ||
						ParallaxTabsViewPagerFragment.class.cast(getParent()).getViewPagerScrollState()
										== ViewPager.SCROLL_STATE_IDLE) {
			getParent().notifyIndicatorScrolled();
			setIndicatorScroll();
		}
	}

	@Override
	public int getIndicatorScroll() {
		return mIndicatorScroll;
	}

	public void setIndicatorScroll() {
		// Only the visible page copies the offset, so the other pages keep their last value for
		// the parent to blend from during a swipe.
		if (isActivePage()) {
			mIndicatorScroll = getParent().getIndicatorScroll();
		}
	}

	@Override
	public void scrollIndicatorBy(int y) {
		if (!(getParent() instanceof ParallaxTabsViewPagerFragment) ||
						ParallaxTabsViewPagerFragment.class.cast(getParent()).getViewPagerScrollState()
										== ViewPager.SCROLL_STATE_IDLE) {
			getParent().scrollIndicatorBy(y);
			setIndicatorScroll();
		}
	}

	@Override
	public void scrollIndicatorTo(int y) {
		if (!(getParent() instanceof ParallaxTabsViewPagerFragment) ||
										ParallaxTabsViewPagerFragment.class.cast(getParent()).getViewPagerScrollState()
														== ViewPager.SCROLL_STATE_IDLE) {
			getParent().scrollIndicatorTo(y);
			setIndicatorScroll();
		}
	}
}
