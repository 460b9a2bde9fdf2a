/*
 * Extends the tab pager fragment so that, during a swipe, the shared indicator offset is blended
 * between the selected page and its neighbour. Pages that implement Parallaxable are told which
 * side of the swipe they are on. The tab strip's page listener records the pager scroll state,
 * locks the selected ViewPagerScrollingFragment while the pager moves and resets parallax once it
 * settles. Such pages read getViewPagerScrollState to stop driving the indicator mid-swipe.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.ui.fragments.ViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.ViewPagerScrollingFragment;

public class ParallaxTabsViewPagerFragment extends TabsViewPagerFragment {
	/**
	 * Last state from onPageScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
	 */
	private int mPagerScrollState;

	public interface Parallaxable {
		void setParallax(boolean foreground);
		void resetParallax();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		final PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) v.findViewById(R.id.indicator);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (getCount() > 0 && positionOffset > 0) {
					// ViewPager reports the left page of the visible pair. A position equal to the
					// selected one means a drag toward the next page, with the neighbour at
					// position + 1; otherwise the neighbour is position itself.
					boolean forward = position == getSelectedPosition();
					TabsViewPagerFragment.PagerAdapter adapter = TabsViewPagerFragment.PagerAdapter.class.cast(getViewPager().getAdapter());
					Fragment fragment1 = (Fragment) adapter.instantiateItem(getViewPager(), getSelectedPosition());
					Fragment fragment2 = forward ?
									(Fragment) adapter.instantiateItem(getViewPager(), position + 1) :
									(Fragment) adapter.instantiateItem(getViewPager(), position);

					// Fraction of the way from the selected page to the neighbour. For example,
					// with width 1000 and margin 0, a forward drag of 250 px gives 0.25, and a
					// backward drag of 750 px gives 1 - 0.75 = 0.25. With stored offsets 300 and
					// 100, the indicator goes to 300 × 0.75 + 100 × 0.25 = 250.
					float offset = (float)positionOffsetPixels /
									(getViewPager().getWidth() + getViewPagerMargin());
					offset = (!forward) ? 1 - offset : offset;
					if (offset > 0 && offset < 1 && fragment1 instanceof ViewPagerFragment.Child &&
													fragment2 instanceof ViewPagerFragment.Child &&
													mPagerScrollState != ViewPager.SCROLL_STATE_IDLE) {
						int scroll1 = ViewPagerFragment.Child.class.cast(fragment1).getIndicatorScroll();
						int scroll2 = ViewPagerFragment.Child.class.cast(fragment2).getIndicatorScroll();
						int scroll = (int) (scroll1 * (1 - offset) + scroll2 * offset);
						scrollIndicatorTo(scroll);
					}

					if (fragment1 instanceof Parallaxable) {
						Parallaxable.class.cast(fragment1).setParallax(forward);
					}
					if (fragment2 instanceof Parallaxable) {
						Parallaxable.class.cast(fragment2).setParallax(!forward);
					}
				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mPagerScrollState = state;
				if (mPagerAdapter.instantiateItem(getViewPager(), getSelectedPosition()) instanceof ViewPagerScrollingFragment) {
					ViewPagerScrollingFragment fragment = (ViewPagerScrollingFragment) mPagerAdapter.instantiateItem(getViewPager(), getSelectedPosition());
					// The selected page ignores its own scroll changes until the pager is idle
					// again.
					fragment.setLocked(state != ViewPager.SCROLL_STATE_IDLE);
				}

				if (getCount() > 0 &&
								state == ViewPager.SCROLL_STATE_IDLE &&
								mPagerAdapter.instantiateItem(getViewPager(), getSelectedPosition()) instanceof Parallaxable) {
					Parallaxable f = (Parallaxable) mPagerAdapter.instantiateItem(getViewPager(), getSelectedPosition());
					f.resetParallax();
				}
			}
		});
		return v;
	}

	public int getViewPagerScrollState() {
		return mPagerScrollState;
	}
}
