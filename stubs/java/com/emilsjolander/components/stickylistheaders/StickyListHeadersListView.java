// Stand-in: small replacement of the sticky list headers library, written from the callers.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A list whose adapter is a {@link StickyListHeadersAdapter}: each section's header is shown above
 * its first row, and the header of the first visible row stays drawn at the top of the list until
 * the next section's header pushes it away. Subclasses may change how the sticky header is placed
 * through the protected state and methods.
 */
public class StickyListHeadersListView extends ListView {

    /** The sticky header view, drawn at the top; null when there is none. */
    protected View mHeader;
    /** Adapter position whose header is the sticky one. */
    protected Integer mHeaderPosition;
    /** Where the sticky header's bottom edge is drawn. */
    protected int mHeaderBottomPosition;
    protected long mCurrentHeaderId;
    protected boolean mAreHeadersSticky = true;
    protected Rect mClippingRect;
    protected Boolean mClippingToPadding;
    /** The caller's adapter (the list itself shows its rows wrapped with their headers). */
    protected StickyListHeadersAdapter mAdapter;
    /** The list's own scroll listener, which places the sticky header and then calls the delegate. */
    protected OnScrollListener mOnScrollListener;
    /** The listener given to {@link #setOnScrollListener}. */
    protected OnScrollListener mOnScrollListenerDelegate;
    protected ArrayList<View> mFooterViews = new ArrayList<View>();
    protected ViewConfiguration mViewConfig;

    private boolean mDrawingListUnderStickyHeader;
    private DataSetObserver mDataSetObserver;

    public StickyListHeadersListView(Context context) {
        super(context);
        init(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mViewConfig = ViewConfiguration.get(context);
        mClippingRect = new Rect();
        mClippingToPadding = getClipToPadding();
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                reset();
            }

            @Override
            public void onInvalidated() {
                reset();
            }
        };
        mOnScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListenerDelegate != null) {
                    mOnScrollListenerDelegate.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollChanged(firstVisibleItem);
                if (mOnScrollListenerDelegate != null) {
                    mOnScrollListenerDelegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        };
        super.setOnScrollListener(mOnScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListenerDelegate = listener;
    }

    @Override
    public void setClipToPadding(boolean clipToPadding) {
        super.setClipToPadding(clipToPadding);
        mClippingToPadding = clipToPadding;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        reset();
        if (adapter instanceof StickyListHeadersAdapter) {
            mAdapter = (StickyListHeadersAdapter) adapter;
            mAdapter.registerDataSetObserver(mDataSetObserver);
            super.setAdapter(new SectionRowAdapter(mAdapter));
        } else {
            mAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        super.addFooterView(v, data, isSelectable);
        mFooterViews.add(v);
    }

    @Override
    public boolean removeFooterView(View v) {
        boolean removed = super.removeFooterView(v);
        if (removed) {
            mFooterViews.remove(v);
        }
        return removed;
    }

    /** With true the rows stay drawn behind the sticky header; with false they are cut off above its bottom. */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    /** Forgets the sticky header; the next scroll report picks it again. */
    protected void reset() {
        mHeader = null;
        mHeaderPosition = null;
        mCurrentHeaderId = -1;
        mHeaderBottomPosition = -1;
    }

    protected int getHeaderHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    /** Whether the vertical scrollbar is drawn over the rows rather than beside them. */
    protected boolean isScrollBarOverlay() {
        int style = getScrollBarStyle();
        return style == SCROLLBARS_INSIDE_OVERLAY || style == SCROLLBARS_OUTSIDE_OVERLAY;
    }

    /** Measures and lays out the sticky header at the rows' width: within the padding, beside the scrollbar. */
    protected void measureHeader() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight()
                - (isScrollBarOverlay() ? 0 : getVerticalScrollbarWidth()), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        if (params == null) {
            mHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int heightMeasureSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeader.measure(widthMeasureSpec, heightMeasureSpec);
        mHeader.layout(getPaddingLeft(), 0, getPaddingLeft() + mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
    }

    /** The adapter position (list header views included) that counts as the first visible one. */
    protected int fixedFirstVisibleItem(int firstVisibleItem) {
        // The library corrects the reported position, stepping back one when clipToPadding is off
        // and the first row still starts below the top; this stub returns it unchanged.
        return firstVisibleItem;
    }

    /**
     * Picks the sticky header for the first visible row and places it: at the top, or pushed up
     * by the next row that carries a header (or a footer) once that row reaches it.
     */
    protected void scrollChanged(int reportedFirstVisibleItem) {
        int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
        if (adapterCount == 0 || !mAreHeadersSticky) {
            return;
        }

        int firstVisibleItem = fixedFirstVisibleItem(reportedFirstVisibleItem) - getHeaderViewsCount();
        if (firstVisibleItem < 0 || firstVisibleItem > adapterCount - 1) {
            reset();
            updateHeaderVisibilities();
            invalidate();
            return;
        }

        if (mHeaderPosition == null || mHeaderPosition != firstVisibleItem) {
            mHeaderPosition = firstVisibleItem;
            mCurrentHeaderId = mAdapter.getHeaderId(firstVisibleItem);
            mHeader = mAdapter.getHeaderView(firstVisibleItem, mHeader, this);
            measureHeader();
        }

        int top = mClippingToPadding ? getPaddingTop() : 0;
        int headerHeight = getHeaderHeight();
        mHeaderBottomPosition = top + headerHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean pushes = mFooterViews.contains(child)
                    || (child instanceof WrapperView && ((WrapperView) child).hasHeader());
            if (pushes && child.getTop() > top) {
                mHeaderBottomPosition = Math.min(child.getTop(), top + headerHeight);
                break;
            }
        }

        updateHeaderVisibilities();
        invalidate();
    }

    /** Hides the row headers that went above the top edge, where the sticky header stands for them. */
    protected void updateHeaderVisibilities() {
        int top = mClippingToPadding ? getPaddingTop() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WrapperView && ((WrapperView) child).hasHeader()) {
                ((WrapperView) child).mHeader.setVisibility(child.getTop() < top ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The library also hands touches on the sticky header to a header click listener; this
        // stub has none, so taps there reach the rows beneath.
        boolean drawsHeader = mHeader != null && mAreHeadersSticky;
        if (drawsHeader && !mDrawingListUnderStickyHeader) {
            canvas.save();
            canvas.clipRect(0, mHeaderBottomPosition, getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
        if (drawsHeader) {
            drawStickyHeader(canvas);
        }
    }

    protected void drawStickyHeader(Canvas canvas) {
        int headerHeight = getHeaderHeight();
        int top = mHeaderBottomPosition - headerHeight;
        mClippingRect.left = getPaddingLeft();
        mClippingRect.right = getWidth() - getPaddingRight();
        mClippingRect.top = mClippingToPadding ? getPaddingTop() : 0;
        mClippingRect.bottom = mHeaderBottomPosition;
        canvas.save();
        canvas.clipRect(mClippingRect);
        canvas.translate(getPaddingLeft(), top);
        mHeader.draw(canvas);
        canvas.restore();
    }

    /** Shows the caller's rows, each inside a {@link WrapperView} with its header when it opens a section. */
    private static final class SectionRowAdapter implements WrapperListAdapter {
        private final StickyListHeadersAdapter mDelegate;

        SectionRowAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        private boolean opensSection(int position) {
            return position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WrapperView row = convertView instanceof WrapperView
                    ? (WrapperView) convertView : new WrapperView(parent.getContext());
            View item = mDelegate.getView(position, row.mItem, parent);
            View header = opensSection(position) ? mDelegate.getHeaderView(position, row.mHeader, parent) : null;
            row.update(item, header);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mDelegate;
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mDelegate.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }
    }
}
