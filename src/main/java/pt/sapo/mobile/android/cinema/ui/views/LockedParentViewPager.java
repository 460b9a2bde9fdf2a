/*
 * ViewPager that stores an UnscrollableViewPager through setChild and offers a touch listener for
 * other views. The listener tracks each gesture from its down point. On moves, it asks this pager
 * and the touched view to stop their parents from intercepting the touch.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pt.sapo.mobile.android.sapokit.common.Log;

public class LockedParentViewPager extends ViewPager {

	private UnscrollableViewPager parentView;
	private boolean bParentAllowedToIntercept;
	private float firstX;
	private float firstY;

	public LockedParentViewPager(Context context) {
		super(context);
		

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setChild(UnscrollableViewPager parentView) {
		this.parentView = parentView;
		
	}

	public LockedParentViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
	}

	/**
	 * Touch listener that asks the parents not to intercept touch events
	 * while a drag is in progress
	 */
	public OnTouchListener mSuppressInterceptListener = new OnTouchListener() {

		// These shadow the outer firstX and firstY fields, so the listener keeps its own record of
		// where the gesture started.
		private float firstX;

		private float firstY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				firstX = event.getX();
				firstY = event.getY();
				// Returning false lets the view's own handling see the down event.
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				firstX = 0;
				firstY = 0;
				return false;
			} else {
				float xDiff = Math.abs(event.getX() - firstX);
				float yDiff = Math.abs(event.getY() - firstY);
				// When the recorded start x is 0 or less, a move of at least 3 pixels on either
				// axis is consumed without any request; all other moves take the else branch.
				if (firstX <= 0 && (xDiff >= 3f || yDiff >= 3f)) {
					return true;

				} else {
					Log.e("Desporto", "HAPPENING");
					// The touched view is cast to ViewPager next, so this listener must only be
					// set on ViewPagers.
					requestDisallowInterceptTouchEvent(true);
					((ViewPager) v).requestDisallowInterceptTouchEvent(true);
					return true;

				}
			}

		}

	};
}
