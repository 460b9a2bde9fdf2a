/*
 * Builds a bare activity whose root FrameLayout holds a 320 px wide ScrollView with a 50 px
 * indicator view, plus a TabControllerFragment. Each list is added at 320 by 400 px over a
 * Sections adapter, where every letter of a string is one row and equal letters form a section.
 * After scrollListBy, the library list's private header and header-bottom fields are read by
 * reflection and compared as "section@bottom". The tests cover the plain list, the indicator list
 * with a 200 px dummy header, the permanent-section list with its taps, and an indicator list
 * under a detail controller.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.emilsjolander.components.stickylistheaders.WrapperView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.ui.adapters.StickyListContentAdapter;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.DetailControllerFragment;

/**
 * The sticky-header lists: the header of the first visible section stays drawn at the top (below
 * the tab indicator or the permanent section), the next section's header pushes it up, and the
 * next section takes over once it is first.
 */
@RunWith(RobolectricTestRunner.class)
public class StickyHeadersListViewsTest {

	/** Rows of 100 px; a section's first row carries its 40 px header. */
	static class Sections extends StickyListContentAdapter<String> {
		/**
		 * Returned as the permanent section; null except in the permanent-section test.
		 */
		View permanentSection;
		/**
		 * Counts onClick calls; the tap test checks that only a full tap on the section adds one.
		 */
		int permanentClicks;

		Sections(Activity activity, String sections) {
			// split("") yields one-letter items, so "AAB" gives rows A, A, B.
			super(activity, 0, Arrays.asList(sections.split("")), null);
			setColNums(1, 1);
		}

		@Override
		protected View getRealView(int position, View convertView, ViewGroup parent) {
			// A fixed 100 px height makes every scroll offset in the tests land on a known row
			// edge.
			View row = convertView != null ? convertView : new View(getContext());
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
			return row;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			TextView header = convertView != null ? (TextView) convertView : new TextView(getContext());
			header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
			header.setText(getItem(position));
			return header;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the letter's char code, so equal letters share a header and each
			// change of letter starts a new section.
			return getItem(position).charAt(0);
		}

		@Override
		public View getPermanentSectionView() {
			return permanentSection;
		}

		@Override
		public void onClick() {
			permanentClicks++;
		}
	}

	private FragmentActivity activity;
	private FrameLayout root;
	private ScrollView indicatorScroller;
	private TabControllerFragment tab;

	@Before
	public void setUp() {
		// create and visible attach the window, so views added later get measured and laid out.
		activity = Robolectric.buildActivity(FragmentActivity.class).create().visible().get();
		root = new FrameLayout(activity);
		indicatorScroller = new ScrollView(activity);
		indicatorScroller.setId(R.id.indicator_scroller);
		LinearLayout container = new LinearLayout(activity);
		View indicator = new View(activity);
		// This id is the one the tests pass to init.
		indicator.setId(R.id.indicator);
		container.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
		indicatorScroller.addView(container);
		root.addView(indicatorScroller, new FrameLayout.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		tab = new TabControllerFragment();
		activity.getSupportFragmentManager().beginTransaction().add(tab, "tab").commit();
		// Makes the fragment added before any list's init receives it.
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private void show(StickyListHeadersListView list, Sections sections) {
		// No divider keeps the rows exactly 100 px apart, so the offsets below stay in whole rows.
		list.setDivider(null);
		list.setAdapter(sections);
		root.addView(list, new FrameLayout.LayoutParams(320, 400));
		// Idling the main looper runs the layout pass, so the list has children and a sticky
		// header before the first check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sticky header's section and where its bottom edge is drawn, e.g. "A@90". */
	private static String sticky(StickyListHeadersListView list) throws Exception {
		// Both fields are private to the library list, hence reflection.
		Field header = StickyListHeadersListView.class.getDeclaredField("mHeader");
		Field bottom = StickyListHeadersListView.class.getDeclaredField("mHeaderBottomPosition");
		header.setAccessible(true);
		bottom.setAccessible(true);
		return ((TextView) header.get(list)).getText() + "@" + bottom.get(list);
	}

	@Test
	public void headerStaysBelowIndicatorAndIsHandedOn() throws Exception {
		StickyHeadersListView list = new StickyHeadersListView(activity);
		list.init(tab, R.id.indicator);
		show(list, new Sections(activity, "AAABBBBBBBCCC"));
		// 90 is the 50 px indicator plus the 40 px header: the sticky header sits right below the
		// indicator.
		assertEquals("A@90", sticky(list));

		list.scrollListBy(280); // B's first row 60 px down: it pushes A's header up
		// A's rows take 140 + 100 + 100 = 340 px, so after 280 px B starts at 60 and A's header
		// bottom is clamped to it.
		assertEquals("A@60", sticky(list));

		list.scrollListBy(90); // B is first, and no other section is in sight
		assertEquals("B@90", sticky(list));
		// B's own first row is child 0, and its header is hidden while the sticky copy is drawn in
		// its place.
		assertEquals(View.INVISIBLE, ((WrapperView) list.getChildAt(0)).mHeader.getVisibility());
	}

	@Test
	public void indicatorListTakesTheFirstRowBelowTheIndicator() throws Exception {
		IndicatorStickyHeadersListView list = new IndicatorStickyHeadersListView(activity);
		list.init(tab, R.id.indicator);
		View dummyHeader = LayoutInflater.from(activity).inflate(R.layout.content_dummy_header, list, false);
		// The dummy header is 200 px tall, sitting above the sections' rows.
		dummyHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
		list.addHeaderView(dummyHeader);
		show(list, new Sections(activity, "ABBBCC"));

		list.scrollListBy(190); // A's row is all under the 200 px indicator, B's reaches below it
		assertEquals("B@240", sticky(list));
	}

	@Test
	public void permanentSectionStaysOnTopAndReportsTaps() throws Exception {
		PermanentSectionStickyHeadersListView list = new PermanentSectionStickyHeadersListView(activity);
		Sections sections = new Sections(activity, "AAABBBCCC");
		sections.permanentSection = new View(activity);
		sections.permanentSection.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
		// This list takes the adapter in init, which supplies the permanent section, and 0 for the
		// indicator id.
		list.init(tab, 0, sections);
		show(list, sections);

		list.scrollListBy(250);
		// 70 is the 30 px permanent section plus the 40 px header.
		assertEquals("A@70", sticky(list));
		list.scrollListBy(50); // B's first row 40 px down
		// 300 px into A's 340 px puts B's first row at 40, which becomes A's header bottom.
		assertEquals("A@40", sticky(list));
		list.scrollListBy(20); // A's last row goes under the permanent section
		// At 320 px A ends at 20, above the section's 30 px bottom, so B takes over and its header
		// returns to 70.
		assertEquals("B@70", sticky(list));
		// Child 0 is A's last row, still partly under the section, so B's first row is child 1,
		// with its own header hidden.
		assertEquals(View.INVISIBLE, ((WrapperView) list.getChildAt(1)).mHeader.getVisibility());

		// The taps follow a draw pass; y 10 lies inside the 30 px section and y 50 inside the
		// sticky header between 30 and 70.
		list.draw(new Canvas());
		long now = SystemClock.uptimeMillis();
		// A down and an up at y 10 make one tap, counted once.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		assertEquals(1, sections.permanentClicks);

		// a tap on the sticky header below the section, and a cancelled press on the section, are no section taps
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// A tap at y 50 falls on the sticky header, not on the section.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The cancel ends the press without a tap, so the count stays 1.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_CANCEL, 100, 10, 0));
		assertEquals(1, sections.permanentClicks);
	}

	@Test
	public void indicatorListScrollsUnderAControllerOutsideAPager() throws Exception {
		DetailControllerFragment detail = new DetailControllerFragment();
		activity.getSupportFragmentManager().beginTransaction().add(detail, "detail").commit();
		// The detail controller is added without a pager around it, and the list is given it in
		// place of the tab.
		activity.getSupportFragmentManager().executePendingTransactions();
		IndicatorStickyHeadersListView list = new IndicatorStickyHeadersListView(activity);
		list.init(detail, R.id.indicator);
		show(list, new Sections(activity, "AAABBBBBBBCCC"));

		list.scrollListBy(280); // B's first row 60 px down: it pushes A's header up
		// The same rows and scroll that give A@60 under the tab give A@40 under this controller.
		assertEquals("A@40", sticky(list));
	}
}
