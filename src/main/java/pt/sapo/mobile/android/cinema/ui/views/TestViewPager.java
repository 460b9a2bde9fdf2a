package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TestViewPager extends ViewPager {
	private PageTransformer mPageTransformer;
	private int mScrollState;

	private OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Drop the children's layers while the pager is moving
			if (state != SCROLL_STATE_IDLE) {
				final int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					getChildAt(i).setLayerType(ViewCompat.LAYER_TYPE_NONE, null);
				}
			}
		}
	};

	private boolean bLocked = false;

	private void enableLayers(boolean enable) {
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				final int layerType = enable ? ViewCompat.LAYER_TYPE_HARDWARE : ViewCompat.LAYER_TYPE_NONE;
				ViewCompat.setLayerType(getChildAt(i), layerType, null);
			}
	}

	/**
	 * Convenience constructor for programmatic use.
	 *
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 */
	public TestViewPager(final android.content.Context context) {
		super(context);
		// Only this constructor registers the page change listener; pagers inflated from XML do
		// not get it.
		setOnPageChangeListener(mOnPageChangeListener);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called when a view is being constructed from an XML file, supplying attributes that were specified in the
	 * XML file.
	 *
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param attrs   The attributes of the XML tag that is inflating the view.
	 */
	public TestViewPager(final android.content.Context context, final android.util.AttributeSet attrs) {
		super(context, attrs);
	}

	private void setScrollState(final int newState) {
		// Repeated states are ignored, so layers and listeners react only to real transitions.
		if (mScrollState == newState) {
			return;
		}
		mScrollState = newState;
		if (mPageTransformer != null) {
			// PageTransformers can do complex things that benefit from hardware layers.
			this.enableLayers(newState != SCROLL_STATE_IDLE);
		}
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(newState);
		}
	}

	@Override
	public boolean canScrollHorizontally(final int direction) {
		// When locked, the pager reports it cannot scroll in either direction; unlocked, it
		// answers as a ViewPager does for its current page.
		return !this.bLocked && super.canScrollHorizontally(direction);
	}

	public void setLocked(final boolean isLocked) {
		this.bLocked = isLocked;
	}
}
