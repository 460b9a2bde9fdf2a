// Stand-in: small replacement of the sticky list headers library, written from the callers.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a sticky-header list: the adapter's row view, below its section header when the row
 * opens a section.
 */
public class WrapperView extends ViewGroup {

    /** The section header shown above the row, or null. */
    public View mHeader;
    /** The adapter's row view. */
    public View mItem;

    public WrapperView(Context context) {
        super(context);
    }

    public boolean hasHeader() {
        return mHeader != null;
    }

    /**
     * Unlike the library's WrapperView, whose update also takes a divider drawable and its height
     * and leaves room for that divider, this stub has no divider: the item sits directly under the
     * header, or at the top when there is none.
     */
    void update(View item, View header) {
        if (item != mItem) {
            if (mItem != null) {
                removeView(mItem);
            }
            detach(item);
            addView(item);
            mItem = item;
        }
        if (header != mHeader) {
            if (mHeader != null) {
                removeView(mHeader);
            }
            if (header != null) {
                detach(header);
                addView(header);
            }
            mHeader = header;
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        if (mHeader != null) {
            measureRowPart(mHeader, childWidthSpec);
            height += mHeader.getMeasuredHeight();
        }
        if (mItem != null) {
            measureRowPart(mItem, childWidthSpec);
            height += mItem.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    private static void measureRowPart(View part, int widthSpec) {
        LayoutParams params = part.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        part.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int top = 0;
        if (mHeader != null) {
            mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());
            top = mHeader.getMeasuredHeight();
        }
        if (mItem != null) {
            mItem.layout(0, top, width, top + mItem.getMeasuredHeight());
        }
    }
}
