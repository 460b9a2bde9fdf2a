// Stand-in: small replacement of the pager tab strip library, written from the callers.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs for a view pager, one per page, showing the page title (after the page
 * icon when the adapter is a {@link SpannableTabProvider} giving one), with a line under the
 * selected tab that follows the pager's scroll. Tapping a tab selects its page; tapping the
 * selected one reports it to the {@link OnTabReselectedListener}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that also gives an icon per page (or null for none). */
    public interface SpannableTabProvider {
        Drawable getIcon(int position);
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabReselectedListener mTabReselectedListener;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // The indicator is 3dp and tab side padding is 16dp here; the library defaults to 8dp and
        // 24dp and also draws a 2dp underline, which this stub never draws.
        mIndicatorHeight = Math.round(3 * density);
        mTabPadding = Math.round(16 * density);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /** Receives the pager's page changes, which the strip listens to itself. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    /** Rebuilds the tabs from the pager's current adapter. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Drawable icon = adapter instanceof SpannableTabProvider ? ((SpannableTabProvider) adapter).getIcon(i) : null;
            addTab(i, tabText(adapter.getPageTitle(i), icon));
        }
        mCurrentPosition = mPager == null ? 0 : mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateSelectedTab();
        // Does not scroll to the current tab after rebuilding, unlike the library, which does so
        // once layout is done.
        invalidate();
    }

    private CharSequence tabText(CharSequence title, Drawable icon) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            text.append(" ");
            text.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (title != null && title.length() > 0) {
                text.append(" ");
            }
        }
        if (title != null) {
            text.append(title);
        }
        return text;
    }

    private void addTab(final int position, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // Text is 14sp and never upper-cased here, whereas the library defaults to 12sp in all
        // caps.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() == position) {
                    if (mTabReselectedListener != null) {
                        mTabReselectedListener.onTabReselected(position);
                    }
                } else {
                    mPager.setCurrentItem(position);
                }
            }
        });
        // Each tab here gets an equal share of spare width, whereas the library's tabs only wrap
        // their content unless tab expansion is turned on.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateSelectedTab() {
        int selected = mPager == null ? -1 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    /** Scrolls so that the tab at position, moved on by offset pixels, sits in the middle. */
    private void scrollToTab(int position, int offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab here, whereas the library keeps it a fixed offset from the strip's
            // left edge.
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextView tab = (TextView) mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentPositionOffset > 0) {
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        // Takes the selected tab's text colour here, whereas the library uses its own indicator
        // colour setting.
        mIndicatorPaint.setColor(tab.getCurrentTextColor());
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelectedTab();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
