/*
 * Draws a TimerView onto fresh Canvases and reads back what each canvas's shadow recorded: the
 * text draws in order, and the arcs left by drawCircle at chosen timestamps. The first test
 * changes the ongoing and penalties flags between two draws. The second steps drawCircle through
 * three times and checks the main looper's queue to see whether a redraw is still pending.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The timer draws the minute and the score it is given, and its ring fills by the minute's share
 * of 90 over the fill time, then stops redrawing.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {

	/**
	 * Returns every string the shadow recorded for drawText calls, in call order, so an assertion
	 * checks both content and order.
	 */
	private static List<String> texts(Canvas canvas) {
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void drawsMinuteAndScore() {
		TimerView timer = new TimerView(RuntimeEnvironment.getApplication());
		// Gives the view its 200 by 200 bounds before anything is drawn.
		timer.layout(0, 0, 200, 200);
		timer.setMinute(67);
		timer.setScore(2, 0);
		timer.setIsPenalties(true);
		Canvas canvas = new Canvas();
		timer.draw(canvas);
		// Not ongoing with penalties on: the third text ends in a dash with no away score, and
		// "AP" is drawn last.
		assertEquals(Arrays.asList(" 67'", ":", "2  -", "AP"), texts(canvas));

		timer.setOngoing(true);
		timer.setIsPenalties(false);
		// A new canvas starts with an empty text history, so the first draw's texts are not mixed
		// into this list.
		canvas = new Canvas();
		timer.draw(canvas);
		// Ongoing with penalties off: the away score 0 now follows the dash, and no "AP" is drawn.
		assertEquals(Arrays.asList(" 67'", ":", "2  0"), texts(canvas));
	}

	@Test
	public void ringFillsByTheMinutesShare() {
		TimerView timer = new TimerView(RuntimeEnvironment.getApplication());
		timer.layout(0, 0, 200, 200);
		timer.setMinute(60);
		timer.startDrawing();
		Canvas canvas = new Canvas();
		// With minute 60 the full sweep is 60/90 of 360 = 240 degrees, so the arcs expected below
		// are 0 at 1000 ms, 120 at 1675 ms (675 ms in, half the fill time) and 240 at 5000 ms,
		// long after the fill has ended.
		timer.drawCircle(1000, canvas);
		timer.drawCircle(1675, canvas); // half the 1350 ms fill time
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		timer.drawCircle(5000, canvas);

		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
		// -90 degrees is the top of the circle, since Android measures angles clockwise from the
		// three o'clock position.
		assertEquals(-90f, shadow.getDrawnArc(0).startAngle, 0.01f);
		assertEquals(0f, shadow.getDrawnArc(0).sweepAngle, 0.01f);
		assertEquals(120f, shadow.getDrawnArc(1).sweepAngle, 0.01f);
		assertEquals(240f, shadow.getDrawnArc(2).sweepAngle, 0.01f);
		// full: the redraw loop is stopped
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
