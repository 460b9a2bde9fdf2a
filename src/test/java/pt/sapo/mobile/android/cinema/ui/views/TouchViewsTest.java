/*
 * Mounts scroll views and pagers under a recording FrameLayout inside a real activity, feeds them
 * synthetic touch sequences through dispatchTouchEvent, then reads scroll offsets, current pages
 * and the last disallow-intercept request the parent got. setUp builds a new activity and Parent
 * for every test, so each test starts with disallowed null. pager() gives a pager a fixed set of
 * page views, and show() attaches a view and runs the main looper so it is laid out before any
 * touch arrives.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lockable scroll view and the app's pagers: when they keep a drag and when they hand it on. */
@RunWith(RobolectricTestRunner.class)
public class TouchViewsTest {

	/** Remembers what its child last asked about intercepting touches. */
	static class Parent extends FrameLayout {
		/**
		 * Null until a child asks; boxed so a test can tell "never asked" apart from false. Only
		 * the latest request is kept.
		 */
		Boolean disallowed;

		Parent(Context context) {
			super(context);
		}

		@Override
		public void requestDisallowInterceptTouchEvent(boolean disallow) {
			disallowed = disallow;
			// The super call keeps the framework's own disallow handling intact, so recording
			// changes no touch routing.
			super.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private Activity activity;
	private Parent parent;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new Parent(activity);
		// A fixed 320 by 400 content area gives the children known sizes for the touch coordinates
		// used below.
		activity.setContentView(parent, new ViewGroup.LayoutParams(320, 400));
	}

	private <T extends View> T show(T view) {
		parent.addView(view, new FrameLayout.LayoutParams(320, 400));
		// Idling the main looper runs the pending layout pass, so the view has its size before it
		// is touched.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * The adapter serves exactly the given views, one per page; instantiateItem returns the view
	 * itself, which is why isViewFromObject compares by identity.
	 */
	private ViewPager pager(ViewPager pager, final View... pages) {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}
		});
		return pager;
	}

	/** Touches down at the first (x, y), moves through the others and lifts at the last. */
	private static void drag(View view, float... xy) {
		// All events share this down time and are spaced 20 ms apart, giving the views a velocity
		// to work with.
		long start = SystemClock.uptimeMillis();
		// xy holds (x, y) pairs. With five pairs, last is 4: DOWN at pair 0, MOVE at pairs 1 to 3,
		// UP at pair 4. A single pair sends only DOWN, and an odd trailing value is ignored.
		int last = xy.length / 2 - 1;
		for (int i = 0; i <= last; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, action, xy[2 * i], xy[2 * i + 1], 0));
		}
		// Idling lets any scrolling or page settling that the touches posted run to completion
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves left from x 280 to 40 at a constant y of 100; the last two pairs are equal, so the
	 * finger lifts where it stopped.
	 */
	private static final float[] SWIPE_LEFT = {280, 100, 200, 100, 100, 100, 40, 100, 40, 100};

	@Test
	public void lockedScrollViewDoesNotScroll() {
		LockableScrollView scroll = new LockableScrollView(activity);
		View content = new View(activity);
		// Content 2000 high under a 400 high viewport leaves room to scroll.
		content.setMinimumHeight(2000);
		scroll.addView(content);
		// show returns the view, so the lock is set after the scroll view has been laid out.
		show(scroll).setUnlocked(false);
		// Drags upward by 200 px; while locked the offset must stay 0.
		drag(scroll, 100, 300, 100, 250, 100, 200, 100, 100, 100, 100);
		assertEquals(0, scroll.getScrollY());

		scroll.setUnlocked(true);
		drag(scroll, 100, 300, 100, 250, 100, 200, 100, 100, 100, 100);
		assertTrue(scroll.getScrollY() > 0);
	}

	@Test
	public void lockedParentKeepsItsPageWhileTheChildPagerIsDragged() {
		LockedParentViewPager lockedParent = new LockedParentViewPager(activity);
		ViewPager child = pager(new ViewPager(activity), new View(activity));
		// Touches on the child pager are passed to the locked parent's listener; the child is page
		// 0 of the parent.
		child.setOnTouchListener(lockedParent.mSuppressInterceptListener);
		show(pager(lockedParent, child, new View(activity)));

		// The first move is only 2 px, then the finger travels left across most of the width; the
		// parent stays on page 0, and the request to its own parent was to disallow intercepting.
		drag(lockedParent, 200, 100, 198, 100, 150, 100, 100, 100, 40, 100, 40, 100);
		assertEquals(0, lockedParent.getCurrentItem());
		assertEquals(Boolean.TRUE, parent.disallowed);
	}

	@Test
	public void nestedPagerHandsSideEdgeAndVerticalDragsToItsParent() {
		// Two plain pages, so a left swipe can move from page 0 to page 1.
		ViewPager pager = show(pager(new NestedViewPager(activity), new View(activity), new View(activity)));
		drag(pager, SWIPE_LEFT);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Boolean.TRUE, parent.disallowed);

		// A mostly vertical drag (x 160 to 165, y 100 to 250) leads the pager to release its
		// parent.
		drag(pager, 160, 100, 160, 150, 165, 250, 165, 250);
		assertEquals(Boolean.FALSE, parent.disallowed);

		// Moving right from x 5 would be a swipe back to page 0, yet the page stays 1 and the
		// parent is released.
		drag(pager, 5, 100, 80, 100, 200, 100, 300, 100, 300, 100); // starts on the 12 dp side strip
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Boolean.FALSE, parent.disallowed);
	}

	@Test
	public void lockedTestPagerLetsTheOuterPagerTakeTheSwipe() {
		// The inner pager is page 0 of the outer one, so swipes on the outer pager start inside
		// it.
		TestViewPager inner = (TestViewPager) pager(new TestViewPager(activity), new View(activity), new View(activity));
		ViewPager outer = show(pager(new ViewPager(activity), inner, new View(activity)));
		// Unlocked, the inner pager takes the swipe and the outer pager stays on page 0.
		drag(outer, SWIPE_LEFT);
		assertEquals(1, inner.getCurrentItem());
		assertEquals(0, outer.getCurrentItem());

		// The inner pager is put back on page 0 without animation, so the second swipe's result
		// can be told apart from the first.
		inner.setCurrentItem(0, false);
		inner.setLocked(true);
		// Locked, the inner pager keeps page 0 and the same swipe moves the outer pager to page 1.
		drag(outer, SWIPE_LEFT);
		assertEquals(0, inner.getCurrentItem());
		assertEquals(1, outer.getCurrentItem());
	}
}
