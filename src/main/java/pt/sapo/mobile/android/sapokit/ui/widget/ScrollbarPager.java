package pt.sapo.mobile.android.sapokit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * A View to show drawables on a position, to indicate the position on a
 * Scrollbar based list, such as {@linkplain android.widget.HorizontalScrollView}
 * or {@linkplain ViewPager}
 * 
 */
public class ScrollbarPager extends View {

    private static final String TAG = "ScrollbarPager";

    private Paint paint;

    private int mPageCount = 0;
    private int mCurrentPage = 0;

    private int mBackgroundRes;
    private int mForegroundRes;

    public ScrollbarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    /**
     * Parse the xml attributes
     * 
     * @param attrs
     */
    private void parseAttributes(AttributeSet attrs) {
        if (attrs == null) {
            Log.w(TAG, "parseAttributes: attrs are NULL!");
            return;
        }
        
        // The track and thumb are read from the standard android namespace attributes
        // scrollbarTrackHorizontal and scrollbarThumbHorizontal, and each falls back to 0 when the
        // attribute is absent: no track, or no page highlight.
        mBackgroundRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "scrollbarTrackHorizontal", 0);
        mForegroundRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "scrollbarThumbHorizontal", 0);
        paint = new Paint();
    }

    /**
     * Sets the page count
     * 
     * @param count
     */
    public void setPageCount(int count) {
        mPageCount = count;
        // postInvalidate, unlike invalidate, may be called from a non-UI thread, such as a scroll
        // or paging callback.
        postInvalidate();
    }

    /**
     * Sets the current viewed page
     * 
     * @param page
     */
    public void setCurrentPage(int page) {
        mCurrentPage = page;
        postInvalidate();
    }

    public void setCurrentPage(int page, int pageCount) {
        mPageCount = pageCount;
        mCurrentPage = page;
        
        if (Log.isVerbose()) {
            Log.v(TAG, "setCurrentPage: "+ mCurrentPage + "/" + mPageCount);
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final Drawable background = mBackgroundRes != 0 ? getResources().getDrawable(mBackgroundRes) : null;
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }

        // With no pages, or a page before the first or past the last, only the track is drawn, and
        // a warning is logged.
        if (mPageCount > 0 && mCurrentPage >= 0 && mCurrentPage < mPageCount) {
            // Each page gets an equal share of the width, so the highlight is one share wide; the
            // float cast keeps the fraction. For example, a width of 300 with 5 pages gives 60 per
            // page, and page 2 spans 120 to 180.
            final float pageLength = getWidth() / (float) mPageCount;

            final float x1 = pageLength * (float) mCurrentPage;
            final float x2 = x1 + pageLength;
            final float y1 = 0;
            final float y2 = getHeight();

            // The thumb resource is read as a color, not a drawable, and fills a plain rectangle.
            if (mForegroundRes != 0) {
                paint.setColor(getResources().getColor(mForegroundRes));
                canvas.drawRect(x1, y1, x2, y2, paint);
            }
        } else {
            Log.w(TAG, "onDraw: invalid parameters pages=" + mPageCount + ", current=" + mCurrentPage);
        }
    }

}
