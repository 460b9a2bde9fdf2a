/*
 * Pages change only from code, such as setCurrentItem, because both touch hooks refuse every
 * event.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: pages change only through setCurrentItem.
 */
public class UnscrollableViewPager extends ViewPager {

	public UnscrollableViewPager(Context context) {
		super(context);
	}

	public UnscrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepting leaves every touch to the child views of the pages.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming no touch event means drags never move the pager between pages.
		return false;
	}
}
