/*
 * Drives FlipAnimation by hand over a ViewAnimator with two blank children: the animation is
 * sized, started at time 0 and asked for its transformation at chosen times, and the animator's
 * displayed child is read after each call. The same animator is flipped forward from child 0 and
 * then back from child 1 by a second animation.
 */
package pt.sapo.mobile.android.cinema.ui.animations;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flip shows the other child of the animator from half-way on, in either direction. */
@RunWith(RobolectricTestRunner.class)
public class FlipAnimationTest {

	/**
	 * Two empty children suffice, since only the displayed index is checked.
	 */
	private static ViewAnimator cards(int displayed) {
		ViewAnimator animator = new ViewAnimator(RuntimeEnvironment.getApplication());
		animator.addView(new View(RuntimeEnvironment.getApplication()));
		animator.addView(new View(RuntimeEnvironment.getApplication()));
		animator.setDisplayedChild(displayed);
		return animator;
	}

	/** The child shown after the flip has run for the given time. */
	private static int shownAt(FlipAnimation flip, ViewAnimator animator, long millis) {
		// The Transformation is thrown away; the call matters only for what it does to the
		// animator.
		flip.getTransformation(millis, new Transformation());
		return animator.getDisplayedChild();
	}

	@Test
	public void swapsTheChildrenHalfWay() {
		ViewAnimator animator = cards(0);
		FlipAnimation flip = new FlipAnimation(animator, true);
		// Gives the animation its view and parent sizes before any transformation is computed.
		flip.initialize(100, 100, 100, 100);
		flip.setStartTime(0);
		// 300 and 400 ms lie either side of the swap point, and at the full DEFAULT_DURATION the
		// second child is still shown.
		assertEquals(0, shownAt(flip, animator, 300));
		assertEquals(1, shownAt(flip, animator, 400));
		assertEquals(1, shownAt(flip, animator, FlipAnimation.DEFAULT_DURATION));

		// Reuses the animator now showing child 1, so this flip starts from the other side and
		// must show child 0 after the same point.
		FlipAnimation back = new FlipAnimation(animator, false);
		back.initialize(100, 100, 100, 100);
		back.setStartTime(0);
		assertEquals(1, shownAt(back, animator, 300));
		assertEquals(0, shownAt(back, animator, 400));
	}
}
