/*
 * ScrollView whose scrolling can be switched off with setUnlocked. It also tells an optional
 * listener whenever a touch batch shows horizontal finger movement.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

	public interface HorizontalMoveListener {

		void notifyHorizontalMove();

	}

	private boolean bUnlocked = true;
	private HorizontalMoveListener mHorizontalMoveListener;

	public LockableScrollView(Context context) {
		super(context);
	}
	
	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUnlocked(boolean bUnlocked) {
		this.bUnlocked = bUnlocked;
	}

	public void setHorizontalMoveListener(HorizontalMoveListener mCallback) {
		mHorizontalMoveListener = mCallback;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean bResult = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While locked, refusing ACTION_DOWN means this view does not take the gesture, so the
			// rest of it is not routed to this onTouchEvent.
			bResult = bUnlocked ? super.onTouchEvent(ev) : bUnlocked;
			break;
		default:
			bResult = super.onTouchEvent(ev);
			break;
		}
		return bResult;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked, asks ancestors not to intercept, so they cannot take over the gesture
		// either.
		requestDisallowInterceptTouchEvent(!bUnlocked);
		if (mHorizontalMoveListener != null && ev.getHistorySize() > 0) {
			// Compares the current x with the latest batched sample inside this same event, so the
			// callback fires only on a move of more than 1 pixel within one batch.
			if (Math.abs(ev.getX() - ev.getHistoricalX(ev.getHistorySize() - 1)) > 1f) {
				mHorizontalMoveListener.notifyHorizontalMove();
			}
		}

		// A locked view never intercepts, which leaves touches to its children.
		return bUnlocked && super.onInterceptTouchEvent(ev);
	}
}
