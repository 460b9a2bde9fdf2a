package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import pt.sapo.mobile.android.cinema.Utils;

/**
 * ViewPager meant to sit inside another scrolling parent; its own touch listener decides per
 * gesture whether the parent may steal the touch.
 */
public class NestedViewPager extends ViewPager {

    private float viewScrollerMargin;

    @SuppressWarnings("UnusedDeclaration")
    public NestedViewPager(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnTouchListener(mSuppressInterceptListener);

        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // A 12dp strip at each side edge, in pixels; at density 2.0 this is 24px. Touches starting
        // there are handed to the parent pager in portrait.
        viewScrollerMargin = 12 * metrics.density;
    }

    public OnTouchListener mSuppressInterceptListener = new OnTouchListener() {
        //Track the X,Y when the touch starts
        private float firstX = 0;
        private float firstY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Starts true so that any event not handled below keeps the parent from intercepting.
            boolean disallowInterceptTouchEvent = true;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //Store the X,Y when starting the touch
                firstX = event.getX();
                firstY = event.getY();
                // Claim the gesture on ACTION_DOWN so the parent cannot take it before the
                // direction of movement is known.
                requestDisallowInterceptTouchEvent(true);
                return disallowInterceptTouchEvent;
            }

            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                //If the user lifts without moving more than X pixels, let's call a click
                if (event.getAction() == MotionEvent.ACTION_UP && (Math.abs(firstX - event.getX()) < 4) && Math.abs(firstY - event.getY()) < 4) {
                    performClick();
                }

                //Reset the X,Y values and release the controll to interceptTouchEvent
                firstX = 0;
                // Zeroing marks "no start point tracked", which the move check below reads through
                // firstX > 0.
                firstY = 0;
                disallowInterceptTouchEvent = false;
                return disallowInterceptTouchEvent;
            }

            final float xDiff = Math.abs(event.getX() - firstX);
            final float yDiff = Math.abs(event.getY() - firstY);

            //only handle the move while a start point is tracked or the finger has barely moved
            if (firstX > 0 || (xDiff < 3 && yDiff < 3)) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                requestDisallowInterceptTouchEvent(true);

                //true if view pager is in portrait and user is touching side bars
                boolean useParentView = Utils.isPortrait(getContext()) && (firstX < viewScrollerMargin || firstX > getWidth() - viewScrollerMargin);
                // A mostly vertical drag also releases interception so a vertically scrolling
                // parent can take it.
                if (useParentView || yDiff > xDiff) {
                    ((ViewPager) v).requestDisallowInterceptTouchEvent(false);
                }

                disallowInterceptTouchEvent = useParentView;
            }

            return disallowInterceptTouchEvent;
        }
    };
}
