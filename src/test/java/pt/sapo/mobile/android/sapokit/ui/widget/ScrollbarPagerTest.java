/*
 * Draws ScrollbarPager onto a canvas subclass that logs each rectangle, then compares the log. The
 * pager takes its colours from the horizontal scrollbar track and thumb attributes of a built
 * attribute set. Each test lays it out 300 pixels wide, so every expected span is a share of that
 * width.
 */
package pt.sapo.mobile.android.sapokit.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pager draws its track over the whole width and the current page's equal share of it in the
 * thumb colour; without a track only the page is drawn, without a thumb colour only the track.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollbarPagerTest {

	/** Records every rectangle drawn, as colour and horizontal span. */
	static class RecordingCanvas extends Canvas {
		/**
		 * Entries look like "ffffffff 0-300": the colour in hex, then left and right cut to whole
		 * numbers.
		 */
		final List<String> rects = new ArrayList<>();

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			rects.add(Integer.toHexString(paint.getColor()) + " " + (int) left + "-" + (int) right);
		}

		@Override
		public void drawRect(Rect r, Paint paint) {
			// Routes Rect draws through the float overload so both forms end up in the same log.
			drawRect(r.left, r.top, r.right, r.bottom, paint);
		}
	}

	@Test
	public void currentPageIsHighlightedOverTheTrack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollbarPager pager = new ScrollbarPager(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.scrollbarTrackHorizontal, "@android:color/white")
				.addAttribute(android.R.attr.scrollbarThumbHorizontal, "@android:color/black")
				.build());
		// Gives the pager its width; without a layout there is no width to divide into pages.
		pager.layout(0, 0, 300, 8);
		String track = Integer.toHexString(Color.WHITE) + " 0-300";

		// Page 2 of 5: each page takes 300 / 5 = 60 pixels, so page 2 spans 120 to 180 and is
		// drawn after the track.
		pager.setCurrentPage(2, 5);
		RecordingCanvas canvas = new RecordingCanvas();
		pager.onDraw(canvas);
		assertEquals("[" + track + ", " + Integer.toHexString(Color.BLACK) + " 120-180]", canvas.rects.toString());

		// A page of -1 draws no thumb, leaving only the track.
		pager.setCurrentPage(-1);
		canvas = new RecordingCanvas();
		pager.onDraw(canvas);
		assertEquals("[" + track + "]", canvas.rects.toString());
	}

	@Test
	public void eitherColourMayBeLeftOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollbarPager noTrack = new ScrollbarPager(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.scrollbarThumbHorizontal, "@android:color/white")
				.build());
		noTrack.layout(0, 0, 300, 8);
		// Page 0 of 3 spans 0 to 100. With no track, only that span is drawn, in the thumb's
		// white.
		noTrack.setCurrentPage(0, 3);
		RecordingCanvas canvas = new RecordingCanvas();
		noTrack.onDraw(canvas);
		assertEquals("[" + Integer.toHexString(Color.WHITE) + " 0-100]", canvas.rects.toString());

		ScrollbarPager noThumb = new ScrollbarPager(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.scrollbarTrackHorizontal, "@android:color/white")
				.build());
		noThumb.layout(0, 0, 300, 8);
		// Without a thumb colour, page 2 of 3 adds nothing, so only the track over 0 to 300
		// remains.
		noThumb.setCurrentPage(2, 3);
		canvas = new RecordingCanvas();
		noThumb.onDraw(canvas);
		assertEquals("[" + Integer.toHexString(Color.WHITE) + " 0-300]", canvas.rects.toString());
	}
}
