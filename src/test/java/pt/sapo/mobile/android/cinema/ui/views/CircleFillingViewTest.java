/*
 * Lays a CircleFillingView out at 200 by 200 px, starts it and calls drawCircle with explicit
 * times on one canvas, then reads the arcs the legacy canvas shadow recorded and whether the main
 * looper still has work queued.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The circle fills from the top over the fill time, then stops redrawing.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleFillingViewTest {

	@Test
	public void fillsOverTheFillTimeThenStops() {
		CircleFillingView circle = new CircleFillingView(RuntimeEnvironment.getApplication());
		circle.layout(0, 0, 200, 200);
		circle.startDrawing();
		Canvas canvas = new Canvas();
		// 1000 ms is the first frame's time, so it draws a 0° sweep from -90°, the top of the
		// circle.
		circle.drawCircle(1000, canvas);
		circle.drawCircle(1675, canvas); // half the 1350 ms fill time
		// 675 of 1350 ms gives 0.5 × 360 = 180°, and mid-fill the view still has a redraw queued.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// 5000 ms is far past 1000 + 1350, so the sweep is capped at 360° and no further redraw is
		// queued.
		circle.drawCircle(5000, canvas);

		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
		// Arcs are indexed in draw order: 0 at 1000 ms, 1 at 1675 ms and 2 at 5000 ms.
		assertEquals(-90f, shadow.getDrawnArc(0).startAngle, 0.01f);
		assertEquals(0f, shadow.getDrawnArc(0).sweepAngle, 0.01f);
		assertEquals(180f, shadow.getDrawnArc(1).sweepAngle, 0.01f);
		assertEquals(360f, shadow.getDrawnArc(2).sweepAngle, 0.01f);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
