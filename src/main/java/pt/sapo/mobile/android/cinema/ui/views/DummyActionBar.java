/*
 * RelativeLayout that owns a Scroller. On each computeScroll while the scroller is running, it
 * works out how far the scroller moved since the previous frame and restarts it from its start
 * with that delta.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class DummyActionBar extends RelativeLayout {

	private Scroller mScroller;
	private boolean scrolledLastFrame;
	private int lastX;
	private int lastY;

	public DummyActionBar(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()) {
			// On the first active frame the previous position is taken to be the scroller's start,
			// so the first delta is measured from there.
			if(! scrolledLastFrame) {
				lastX = mScroller.getStartX();
				lastY = mScroller.getStartY();
			}

			int dx = mScroller.getCurrX() - lastX;
			int dy = mScroller.getCurrY() - lastY;

			lastX = mScroller.getCurrX();
			lastY = mScroller.getCurrY();

			mScroller.startScroll(
					mScroller.getStartX(),
					mScroller.getStartY(),
					dx, dy);
			scrolledLastFrame = true;
		}
		else {
			scrolledLastFrame = false;
		}
	}

}
