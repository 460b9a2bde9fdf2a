package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that doesn't allow the user to scroll,
 * keeping focus on a sub view 
 *
 */
public class HidingTabsScrollView extends ScrollView {

	public HidingTabsScrollView(Context context) {
		super(context);
	}

	public HidingTabsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HidingTabsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes only move events and never calls super, so the user cannot drag this view.
		boolean bResult = false;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			bResult = true;
		}

		return bResult;
	}

	@Override
	public boolean onGenericMotionEvent(final MotionEvent event) {
		// Consuming ACTION_SCROLL blocks mouse-wheel scrolling while other generic events pass on.
		return (Build.VERSION.SDK_INT > 11 && event.getAction() == MotionEvent.ACTION_SCROLL);
	}
}
