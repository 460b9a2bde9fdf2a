/*
 * Adds a "permanent section" view, supplied by the content adapter, to the sticky-header list and
 * keeps it pinned at the top just below the indicator. After each layout the section is fetched
 * from the adapter, then measured and laid out; each draw paints it over the rows and attaches a
 * click listener that forwards to the adapter's onClick. The section's measured height is added to
 * every top offset used to pick the sticky header, place its bottom edge and hide overlapped row
 * headers. Touches inside the section's band are consumed here and turned into press state and
 * clicks; all other touches go to the list.
 */
package pt.sapo.mobile.android.cinema.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.emilsjolander.components.stickylistheaders.WrapperView;

import java.lang.ref.WeakReference;

import pt.sapo.mobile.android.cinema.ui.adapters.StickyListContentAdapter;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment;
import pt.sapo.mobile.android.sapokit.common.Log;

public class PermanentSectionStickyHeadersListView extends StickyHeadersListView {

    /**
     * Refreshed on every onLayout; null when no adapter was given, the adapter was collected or it
     * supplies none, and every height calculation then treats the section as zero high.
     */
    protected View mPermanentSectionView;
    /**
     * Created in dispatchDraw once a section exists; onTouchEvent calls it directly on a release
     * inside the section, so no click fires before the first draw.
     */
    private View.OnClickListener onClickListener;

    //indicates if the user is pressing permanent header
    private boolean mPermanentSectionBeingPressed = false;
    //remember where the permanent section was pressed
    private float mPermanentSectionDownY = -1;

    /**
     * Held weakly so this view does not keep the adapter alive; each use checks get() for null
     * first.
     */
    protected WeakReference<StickyListContentAdapter> mRealAdapterRef;

    public PermanentSectionStickyHeadersListView(Context context) {
        super(context);
    }

    public PermanentSectionStickyHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermanentSectionStickyHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before a permanent section can appear, since getPermanentSectionView returns null
     * until this reference is set.
     */
    public StickyHeadersInfiniteScrollListener init(TabControllerFragment delegateFragment, int headerResId, StickyListContentAdapter realAdapter) {

        mRealAdapterRef = new WeakReference<StickyListContentAdapter>(realAdapter);

        return init(delegateFragment, headerResId);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Runs first so getWidth and padding are current when the section is measured against
        // them.
        super.onLayout(changed, l, t, r, b);

        mPermanentSectionView = getPermanentSectionView();

        if (mPermanentSectionView != null) {
            measurePermanentSectionView();
        }

    }

    private View getPermanentSectionView() {

        View permanentSectionView = null;

        if (mRealAdapterRef != null && mRealAdapterRef.get() != null) {
            permanentSectionView = mRealAdapterRef.get().getPermanentSectionView();
        }

        return permanentSectionView;
    }

    /**
     * Measures the permanent section with width as the view and 0 height. Let the permanent section
     * specify its height itself.
     */
    protected void measurePermanentSectionView() {

        // Width is the list's inner width, minus the vertical scrollbar unless it overlays
        // content; e.g. 480 wide, 8 padding per side and a 10 px scrollbar give exactly 454.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight() - (isScrollBarOverlay() ? 0 : getVerticalScrollbarWidth()), MeasureSpec.EXACTLY);
        int heightMeasureSpec = 0;

        ViewGroup.LayoutParams layoutParams = mPermanentSectionView.getLayoutParams();
        // Default params are installed here, but the local variable stays null, so this pass still
        // measures with an unspecified height.
        if (layoutParams == null) {
            mPermanentSectionView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }


        // A positive fixed height is enforced exactly; zero or the negative
        // MATCH_PARENT/WRAP_CONTENT constants let the view pick its own height.
        if (layoutParams != null && layoutParams.height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        mPermanentSectionView.measure(widthMeasureSpec, heightMeasureSpec);

        // Layout direction only exists from API 17, so older versions skip the copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mPermanentSectionView.setLayoutDirection(getLayoutDirection());
        }
        // Laid out at top 0 in its own coordinates; the indicator offset is applied later as a
        // canvas translation in drawPermanentSectionView.
        mPermanentSectionView.layout(getPaddingLeft(), 0, getWidth() - getPaddingRight(), mPermanentSectionView.getMeasuredHeight());

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the section covers rows that scroll underneath it.
        super.dispatchDraw(canvas);

        if (mPermanentSectionView != null) {

            drawPermanentSectionView(canvas);

            onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRealAdapterRef != null && mRealAdapterRef.get() != null) {
                        mRealAdapterRef.get().onClick();
                    }
                }
            };

            mPermanentSectionView.setOnClickListener(onClickListener);
        }

    }


    /**
     * This method does most of the work for the sticky headers. Whenever the list is scrolled it
     * finds the first visible item in the list and updates the header accordingly.
     *
     */
    @Override
    protected void scrollChanged(int reportedFirstVisibleItem) {

        // With no items or non-sticky headers nothing is recalculated.
        final int adapterCount = mAdapter == null ? 0 : mAdapter.getCount();
        if (adapterCount == 0 || !mAreHeadersSticky) {
            return;
        }

        final int listViewHeaderCount = getHeaderViewsCount();
        int firstVisibleItem = (getFirstVisiblePosition() - listViewHeaderCount);
        // A first row whose bottom is hidden behind the section counts as gone; e.g. position 5
        // with 2 list headers gives 3, and with a 100 px section and that row's bottom at 60 the
        // item becomes 4.
        if (getPermanentSectionViewHeight() > 0 && (getChildAt(0) != null && getChildAt(0).getBottom() < getPermanentSectionViewHeight())) {
            firstVisibleItem++;
        }

        // position is beyond section
        if (firstVisibleItem < 0 || firstVisibleItem > adapterCount - 1) {
            reset();
            updateHeaderVisibilities();
            invalidate(); // this is probably an unnecessary call

            return;
        }

        final boolean indicatorIsVisible = indicatorIsVisible();
        final int indicatorHeight = getIndicatorHeight();

        // the first visible item or the item after it is guaranteed to have
        // a header because the first item of each section triggers the
        // creation of a header
        if ((mHeaderPosition == null || mHeaderPosition.intValue() != firstVisibleItem)
            && (!indicatorIsVisible || super.getChildAt(0).getBottom() >= indicatorHeight
            || (mHeader != null && mHeader.getTop() >= getPermanentSectionViewHeight() +indicatorHeight))) {

            // The header is rebuilt only when the target position changed and either no indicator
            // shows, the first row reaches below the indicator, or the current header sits at or
            // below section plus indicator; the old header view is passed in for reuse.
            mHeaderPosition = firstVisibleItem;

            Log.d("Cinema", "Reset header!");

            mCurrentHeaderId = mAdapter.getHeaderId(firstVisibleItem);
            mHeader = mAdapter.getHeaderView(mHeaderPosition, mHeader, this);
            measureHeader();
        }

        final int childCount = getChildCount();
        if (childCount != 0) {
            View viewToWatch = null;
            // Tracks the header-bearing row or footer nearest the top; rows above the top edge are
            // skipped, and the first candidate is kept only until a better one is found.
            int watchingChildDistance = Integer.MAX_VALUE;
            boolean viewToWatchIsFooter = false;
            for (int i = 0; i < childCount; i++) {
                final View child = super.getChildAt(i);
                final boolean childIsFooter = (mFooterViews != null && mFooterViews.contains(child));
                // Distances are measured from the top padding when clipping to padding, otherwise
                // from the list's edge.
                final int childDistance = child.getTop() - (mClippingToPadding.booleanValue() ? getPaddingTop() : 0);
                if (childDistance < 0) {
                    continue;
                }

                // with a permanent section, only watch children once the list has scrolled past the top
                if (this.getPermanentSectionViewHeight() != 0 && reportedFirstVisibleItem <= 1) {
                    continue;
                }

                // Any candidate beats none, any candidate replaces one without a header, and a
                // header row or footer replaces the current one only when it is closer.
                if (viewToWatch == null
                        || (!viewToWatchIsFooter && !((WrapperView) viewToWatch).hasHeader())
                        || ((childIsFooter || ((WrapperView) child).hasHeader()) &&
                        childDistance < watchingChildDistance)) {

                    viewToWatch = child;
                    viewToWatchIsFooter = childIsFooter;
                    watchingChildDistance = childDistance;
                }
            }


            final int headerHeight = getHeaderHeight();
            // With no header row or footer in view, the header rests fully shown below padding,
            // section and indicator.
            if (viewToWatch == null || (!viewToWatchIsFooter &&
                    !((WrapperView) viewToWatch).hasHeader())) {
                mHeaderBottomPosition = (mClippingToPadding.booleanValue() ? getPaddingTop() : 0)
                        + headerHeight + this.getPermanentSectionViewHeight() + indicatorHeight ;

                Log.d("Cinema", "Control Point D");

            } else if (firstVisibleItem == listViewHeaderCount &&
                    super.getChildAt(0).getTop() > 0 && !mClippingToPadding) {
                // The bottom edge here covers only section and indicator, with no header height
                // added.
                mHeaderBottomPosition = this.getPermanentSectionViewHeight() + indicatorHeight ;

                Log.d("Cinema", "Control Point A");
            } else {

                final int paddingTop = (mClippingToPadding.booleanValue() ? getPaddingTop() : 0);

                // A watched row below the pinned band pushes the header up; e.g. header 40,
                // indicator 0, section 100, no padding and row top 120 give min(120, 140) = 120,
                // shifting it up 20 px.
                if( viewToWatch.getTop() >= this.getPermanentSectionViewHeight() + indicatorHeight ) {

                    mHeaderBottomPosition = Math.min(viewToWatch.getTop(), headerHeight + paddingTop + indicatorHeight + this.getPermanentSectionViewHeight());

                    Log.d("Cinema", "Control Point B");
                }else{

                    // A watched row inside the pinned band leaves the header at its rest bottom,
                    // here without the padding term.
                    mHeaderBottomPosition = headerHeight + indicatorHeight + this.getPermanentSectionViewHeight() ;

                    Log.d("Cinema", "Control Point C");

                }
            }
        }

        updateHeaderVisibilities();
        invalidate();
    }


    /**
     * Hides WrapperViews that overlap the area at the top where the header
     * will be drawn
     */
    @Override
    protected void updateHeaderVisibilities() {
        // Row headers starting above padding, visible indicator and section are made invisible so
        // they do not show through the pinned parts; INVISIBLE keeps their space in the row.
        int top = mClippingToPadding ? getPaddingTop() : 0;
        boolean indicatorIsVisible = indicatorIsVisible();
        if (indicatorIsVisible) {
            top += getIndicatorHeight();
        }
        top += this.getPermanentSectionViewHeight();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = super.getChildAt(i);
            if (child instanceof WrapperView) {
                WrapperView wrapperViewChild = (WrapperView) child;
                if (wrapperViewChild.hasHeader()) {
                    View childHeader = wrapperViewChild.mHeader;
                    if (wrapperViewChild.getTop() < top) {
                        childHeader.setVisibility(View.INVISIBLE);
                    } else {
                        childHeader.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    private void drawPermanentSectionView(Canvas canvas) {

        // top holds the indicator height; the section is drawn below the indicator.
        int sectionHeight = getPermanentSectionViewHeight();
        // The clip rect is set in list coordinates before the translate, so it spans from 0 down
        // to the section's bottom at indicator plus section height.
        int top = getIndicatorHeight();

        mClippingRect.left = getPaddingLeft();
        mClippingRect.right = getWidth() - getPaddingRight();
        mClippingRect.bottom = top + sectionHeight;
        mClippingRect.top = 0;

        canvas.save();
        canvas.clipRect(mClippingRect);
        // Shifts the section, laid out at top 0, to sit just under the indicator.
        canvas.translate(getPaddingLeft(), top);
        mPermanentSectionView.draw(canvas);
        canvas.restore();
    }

    public int getPermanentSectionViewHeight() {
        // Zero before the first measure as well as when no section exists.
        return mPermanentSectionView == null ? 0 : mPermanentSectionView.getMeasuredHeight();
    }

    @Override
    protected int getIndicatorHeight() {
        return super.getIndicatorHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean interceptedEvent = false;
        int action = ev.getAction();

        //check if user is pressing the permanent section, drawn below the indicator
        if (mPermanentSectionView != null && action == MotionEvent.ACTION_DOWN &&
            ev.getY() >= getIndicatorHeight() && ev.getY() <= getIndicatorHeight() + getPermanentSectionViewHeight()) {

            // The down position is kept so later moves can be compared against the touch slop.
            mPermanentSectionDownY = ev.getY();
            mPermanentSectionBeingPressed = true;
            mPermanentSectionView.setPressed(true);
            mPermanentSectionView.invalidate();

            // Redraws only the top band down to mHeaderBottomPosition, which includes the section.
            invalidate(0, 0, getWidth(), mHeaderBottomPosition);
            // Consuming the down keeps the list from starting a press or scroll on the section.
            interceptedEvent = true;

        } else {

            if (mPermanentSectionBeingPressed) {

                // Moves within the touch slop keep the press and consume the event; release there
                // clicks, a cancel only ends the press.
                if (Math.abs(ev.getY() - mPermanentSectionDownY) < mViewConfig.getScaledTouchSlop()) {

                    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {

                        mPermanentSectionDownY = -1;
                        mPermanentSectionBeingPressed = false;
                        mPermanentSectionView.setPressed(false);
                        mPermanentSectionView.invalidate();
                        invalidate(0, 0, getWidth(), mHeaderBottomPosition);

                        if (onClickListener != null && action == MotionEvent.ACTION_UP) {
                            onClickListener.onClick(mPermanentSectionView);
                        }
                    }

                    // Moves within the slop are swallowed as well, so the list does not scroll
                    // while the section is held.
                    return true;
                }

                //user moved finger
                mPermanentSectionDownY = -1;
                // Moving past the slop drops the press without a click, and the event then falls
                // through to the list.
                mPermanentSectionBeingPressed = false;
                mPermanentSectionView.setPressed(false);
                mPermanentSectionView.invalidate();
                invalidate(0, 0, getWidth(), mHeaderBottomPosition);
            }

            interceptedEvent = super.onTouchEvent(ev);
        }

        return interceptedEvent;
    }

}
