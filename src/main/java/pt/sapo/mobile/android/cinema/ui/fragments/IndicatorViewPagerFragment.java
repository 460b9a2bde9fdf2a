/*
 * Base for a pager screen whose pages sit under a scrollable block holding an optional header
 * layout, a tab strip and a floating notification bar. onCreateView finds these views and wires up
 * tab reselection, page changes and notification clicks, and initHeaderLayout then fills the
 * header and shows the tabs only when there is more than one page. The block's scroll offset
 * becomes a ratio that drives the activity's detail title and, in fullscreen mode, the action bar
 * alpha. During page drags the child pages are locked and the block follows each tab's stored
 * offset, and height changes reach TabControllerFragment pages as dummy header heights.
 */
package pt.sapo.mobile.android.cinema.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.GenericViewHolder;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.PullToRefreshControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.ViewPagerScrollingFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;
import pt.sapo.mobile.android.cinema.ui.views.HidingTabsScrollView;

/**
 * Base class for a ViewPager fragment that shows an indicator header on top
 */

public abstract class IndicatorViewPagerFragment extends ViewPagerFragment {

    /**
     * Scroll container around the header, tabs and notification; its first child is the container
     * whose visible children make up the indicator height.
     */
    private HidingTabsScrollView mIndicatorScroller;
    private PagerSlidingTabStrip mIndicator;
    /**
     * Holds the inflated header; its height, less the action bar in fullscreen mode, is the scroll
     * distance that counts as a ratio of 1.
     */
    private ViewGroup mPagerHeader;
    private View mFloatingNotification;
    /**
     * Non-null only while a focus listener is registered on the content frame.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener;

    @Override
    public void onStart() {
        super.onStart();
        final MainFragmentActivity mainActivity = MainFragmentActivity.class.cast(getActivity());
        // Starts the title at ratio 0, the fully unscrolled state.
        mainActivity.setDetailTitle(0.0f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // && binds tighter than ||, so the header is rebuilt when there is no scroller yet or when
        // the header container exists but is empty; initHeaderLayout itself does nothing until
        // onCreateView has set mIndicator.
        if (mIndicatorScroller == null || mIndicatorScroller.findViewById(R.id.pager_header) != null &&
                (ViewGroup.class.cast(mIndicatorScroller.findViewById(R.id.pager_header)).getChildCount() == 0)) {
            initHeaderLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating picks up layout resources for the new configuration.
        initHeaderLayout();
    }

    protected void initHeaderLayout() {
        // Tabs are shown only with at least two pages, so a single page hides the strip.
        boolean isIndicatorVisible = getCount() > 1;
        if (mIndicator != null) {
            mIndicator.setVisibility(isIndicatorVisible ? View.VISIBLE : View.GONE);
            // Cleared first so repeated calls replace the header instead of stacking copies.
            mPagerHeader.removeAllViews();
            // A resource id of 0 or less means no header, and the container is hidden.
            if (getHeaderResId() > 0) {
                final View inflate = LayoutInflater.from(CinemaApp.getAppContext()).inflate(getHeaderResId(), mPagerHeader, false);
                mPagerHeader.setVisibility(View.VISIBLE);
                mPagerHeader.addView(inflate);
            } else {
                mPagerHeader.setVisibility(View.GONE);
            }
            // Any pending notification is dropped whenever the header is rebuilt.
            final GenericViewHolder holder = GenericViewHolder.fromTag(mFloatingNotification);
            final TextView statusMessage = (TextView) holder.get(R.id.status_message);
            statusMessage.setText("");
            mFloatingNotification.setVisibility(View.GONE);
            if (isIndicatorVisible && mFocusListener == null){
                View mainLayout = getActivity().findViewById(R.id.content_frame);
                // One listener per view, added on the first call and removed in onDestroyView; it
                // keeps the scroller in front after focus moves.
                mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        bringIndicatorScrollerToFront();
                    }
                };
                mainLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusListener);
            }
            mIndicator.setVisibility(isIndicatorVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void bringIndicatorScrollerToFront() {
        if (mIndicatorScroller != null)
            mIndicatorScroller.bringToFront();
    }

    public void updateChildDummyHeader(){
        // Only TabControllerFragment pages that are still attached recompute their dummy header;
        // cleared references and other page types are skipped.
        for(int i : getReferencePositions()){
            WeakReference<ViewPagerFragment.Child> weakReference = getReference(i);
            if(weakReference != null && weakReference.get() instanceof TabControllerFragment){
                TabControllerFragment contentFragment = (TabControllerFragment) weakReference.get();
                if(contentFragment != null && contentFragment.isAdded())
                    contentFragment.updateDummyHeaderHeight();
            }
        }
    }

    public void updateIndicatorScrollerHeight(){
        // getView must be non-null here. The work is posted so it runs after the pending layout
        // pass, when child heights have been measured.
        final View indicatorScroller = getView().findViewById(R.id.indicator_scroller);
        indicatorScroller.post(new Runnable() {
            @Override
            public void run() {
                int indicatorScrollerHeight = getIndicatorHeight();
                // The view may be gone by the time the runnable runs, so it is checked again.
                if (getView() != null) {
                    final LinearLayout indicatorContainer = (LinearLayout) getView().findViewById(R.id.indicator_container);
                    final int floatingNotificationHeight = mFloatingNotification.getVisibility() == View.VISIBLE ?
                            mFloatingNotification.getMeasuredHeight() : 0;
                    // Bottom padding is modifier + block height - visible notification height;
                    // visible children of 300 and 48 pixels with a 40-pixel notification showing
                    // give 0 + 348 - 40 = 308.
                    indicatorContainer.setPadding(0,0,0,
                            getSpecialPaddingModifier() + indicatorScrollerHeight - floatingNotificationHeight);
                    indicatorScroller.setLayoutParams(getIndicatorScrollerParams(indicatorScrollerHeight));
                    updateChildDummyHeader();
                }
            }
        });

    }

    public int getIndicatorHeight() {
        int indicatorScrollerHeight = 0;
        if (mIndicatorScroller != null) {
            // Assumes the scroller's first child is a ViewGroup. GONE or INVISIBLE children add
            // nothing, so hiding the tabs or header shrinks the height.
            ViewGroup indicatorContainer = (ViewGroup) mIndicatorScroller.getChildAt(0);
            for (int i = 0; i < indicatorContainer.getChildCount(); i++){
                final View view = indicatorContainer.getChildAt(i);
                if(view.getVisibility() == View.VISIBLE)
                    indicatorScrollerHeight += view.getHeight();
            }
        }
        return indicatorScrollerHeight;
    }

    /**
     * Hook for subclasses to add extra bottom padding; the base class adds none.
     */
    public int getSpecialPaddingModifier(){
        return 0;
    }

    public void scrollIndicatorBy(int scrollBy) {
        if (mIndicatorScroller != null) {
            mIndicatorScroller.scrollBy(0, scrollBy);
            // Every scroll change re-derives the ratio used for the title and action bar.
            indicatorScrolled();
        }
    }

    public void scrollIndicatorTo(int scrollTo) {
        if (mIndicatorScroller != null) {
            mIndicatorScroller.setScrollY(scrollTo);
            indicatorScrolled();
        }
    }

    protected void resetIndicator(){
        // Requires mIndicator to be set; the tab strip view's own scroll is reset as well.
        scrollIndicatorTo(0);
        mIndicator.scrollTo(0,0);
    }

    public int getIndicatorScroll() {
        return mIndicatorScroller != null ? mIndicatorScroller.getScrollY() : 0;
    }

    public void notifyIndicatorScrolled() {
        indicatorScrolled();
    }

    protected void indicatorScrolled(){
        final float ratio = getHeaderScrollPercentage();
        // Only fullscreen screens fade the action bar: a ratio of 0.5 gives alpha 127, and any
        // ratio above 1 is clamped to 255.
        if(getArguments() != null && getArguments().getBoolean(getString(R.string.fullscreen))){
            MainFragmentActivity mainFragmentActivity = MainFragmentActivity.class.cast(getActivity());
            int alpha = (int) (255 * Math.min(1.0f, ratio));
            mainFragmentActivity.setActionBarAlpha(alpha);
        }
        final MainFragmentActivity activity = MainFragmentActivity.class.cast(getActivity());
        // The title receives the unclamped ratio.
        activity.setDetailTitle(ratio);
    }

    protected float getHeaderScrollPercentage() {
        // The offset is divided by the header height, less the action bar size in fullscreen mode:
        // a 400-pixel header, a 56-pixel bar and a scroll of 172 give 172 / 344 = 0.5. Both
        // mIndicatorScroller and mPagerHeader must be set.
        return ((float) mIndicatorScroller.getScrollY()) / (mPagerHeader.getHeight() - ((getArguments() != null && getArguments().getBoolean(getString(R.string.fullscreen)) ? Utils.getActionBarSize(getActivity()) : 0.0f)));
    }

    /**
     * Number of pages; it decides whether the tabs are shown.
     */
    protected abstract int getCount();

    /**
     * Override to change how the scroller is sized; the default fills the width.
     */
    protected RelativeLayout.LayoutParams getIndicatorScrollerParams(int indicatorScrollerHeight){
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, indicatorScrollerHeight);
    }

    /**
     * Layout inflated in onCreateView; it must contain indicator_scroller, and inside that
     * indicator, pager_header and floating_notification.
     */
    protected abstract int getLayoutResId();

    /**
     * Header layout inflated into pager_header; return 0 or less for no header.
     */
    protected abstract int getHeaderResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentLayout = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);

        mIndicatorScroller = (HidingTabsScrollView) contentLayout.findViewById(R.id.indicator_scroller);
        mIndicator = (PagerSlidingTabStrip) mIndicatorScroller.findViewById(R.id.indicator);
        mIndicator.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener(){
            @Override
            public void onTabReselected(int position) {
                final WeakReference<Fragment> reference = getReference(position);
                // scroll to top when the current tab is reselected
                if (reference != null && reference.get() != null){
                    if(reference.get() instanceof ListContentControllerFragment){
                        final ListContentControllerFragment controllerFragment = (ListContentControllerFragment) reference.get();
                        if (controllerFragment.isAdded()
                                && controllerFragment.getViewFragment() != null
                                && Fragment.class.cast(controllerFragment.getViewFragment()).isAdded()){
                            ListView listView = ListContentFragment.class.cast(controllerFragment.getViewFragment()).getListView();
                            // When far down the list, the list jumps to the limit position first
                            // so the smooth scroll to the top stays short: a first visible
                            // position of 80 with a limit of 20 jumps to 20, then scrolls to 0.
                            if(listView.getFirstVisiblePosition() > controllerFragment.getLimit())
                                listView.setSelection(controllerFragment.getLimit());
                            listView.smoothScrollToPosition(0);
                        }
                    } else if (reference.get() instanceof ViewPagerScrollingFragment){
                        ViewPagerScrollingFragment.class.cast(reference.get()).resetScroll();
                    }
                }
            }
        });
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last scroll state from onPageScrollStateChanged, read by onPageScrolled to tell a
            // drag from a settle.
            public int state;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Fragment current = (Fragment) getViewPager().getAdapter().instantiateItem(getViewPager(), getSelectedPosition());
                Fragment adjacent = null;
                // position is the left page of the visible pair; if it is the selected page the
                // user is moving toward position + 1, otherwise toward position itself.
                boolean isLeft = position == getSelectedPosition();
                if(isLeft){
                    if(position + 1 < getViewPager().getAdapter().getCount())
                        adjacent = (Fragment) getViewPager().getAdapter().instantiateItem(getViewPager(), position + 1);
                } else if (position >= 0){
                    adjacent = (Fragment) getViewPager().getAdapter().instantiateItem(getViewPager(), position);
                }
                // While dragging, both pages are locked and the block jumps to the incoming tab's
                // stored offset; in any other state both pages are unlocked.
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (getViewPager().getAdapter().getCount() > 0) {
                        if (current instanceof IndicatorScrollerListener)
                            IndicatorScrollerListener.class.cast(current).setLocked(true);
                        if (adjacent != null && adjacent instanceof IndicatorScrollerListener)
                            IndicatorScrollerListener.class.cast(adjacent).setLocked(true);
                        if (adjacent != null && adjacent instanceof TabControllerFragment)
                            scrollIndicatorTo(TabControllerFragment.class.cast(adjacent).getIndicatorScroll());
                    }
                } else {
                    if (getViewPager().getAdapter().getCount() > 0) {
                        if (current instanceof IndicatorScrollerListener)
                            IndicatorScrollerListener.class.cast(current).setLocked(false);
                        if (adjacent != null && adjacent instanceof IndicatorScrollerListener)
                            IndicatorScrollerListener.class.cast(adjacent).setLocked(false);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                this.state = state;
                // Once the pager settles, the block takes the offset stored by the selected tab.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    Fragment current = (Fragment) getViewPager().getAdapter().instantiateItem(getViewPager(), getSelectedPosition());
                    if(current instanceof TabControllerFragment)
                        scrollIndicatorTo(TabControllerFragment.class.cast(current).getIndicatorScroll());
                }
            }
        });

        mPagerHeader = (ViewGroup) mIndicatorScroller.findViewById(R.id.pager_header);
        mFloatingNotification = mIndicatorScroller.findViewById(R.id.floating_notification);
        mFloatingNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the bar dismisses it.
                hideFloatingNotification();
            }
        });

        View refresh = GenericViewHolder.fromTag(mFloatingNotification).get(R.id.refresh);
        if(refresh != null)
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh forces a reload of the active tab when it is a
                    // PullToRefreshControllerFragment, then hides the bar whether or not a reload
                    // ran.
                    WeakReference reference = getReference(getActiveTab());
                    if (reference != null
                            && reference.get() != null
                            && reference.get() instanceof PullToRefreshControllerFragment)
                        PullToRefreshControllerFragment.class.cast(reference.get()).refreshContent(true);
                    hideFloatingNotification();
                }
            });

        return contentLayout;
    }

    public void showFloatingNotification(String errorMessage) {
        // Looked up through the activity rather than through mFloatingNotification; if the view is
        // absent, only the height update runs.
        View floatingNotification = getActivity().findViewById(R.id.floating_notification);
        if (floatingNotification != null) {
            TextView statusMessage = (TextView) GenericViewHolder.fromTag(floatingNotification).get(R.id.status_message);
            // Text and fade-in are applied only when the bar is hidden or the message differs, so
            // repeating the same error does not restart the animation.
            if (floatingNotification.getVisibility() != View.VISIBLE || !statusMessage.getText().equals(errorMessage)) {
                statusMessage.setText(errorMessage);
                floatingNotification.setVisibility(View.VISIBLE);
                floatingNotification.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
        }
        // Padding is recalculated in every case, since the bar's visibility feeds into it.
        updateIndicatorScrollerHeight();
    }


    public void hideFloatingNotification() {
        if (mFloatingNotification != null) {
            final GenericViewHolder holder = GenericViewHolder.fromTag(mFloatingNotification);
            final TextView statusMessage = (TextView) holder.get(R.id.status_message);

            // Cleared and hidden before the height update so the bar no longer reduces the
            // padding.
            statusMessage.setText(null);
            mFloatingNotification.setVisibility(View.GONE);
            updateIndicatorScrollerHeight();
        }
    }

    protected void notifyIndicatorChanged() {
        // Rebuilds the tabs after the page set or the titles change.
        if(mIndicator != null)
            mIndicator.notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        // A pager set before onCreateView is not bound to the tab strip.
        if(mIndicator != null)
            mIndicator.setViewPager(pager);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener from the same content frame and clears the field so the next
        // initHeaderLayout can register a new one.
        if (mFocusListener != null) {
            getActivity().findViewById(R.id.content_frame).getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusListener);
            mFocusListener = null;
        }
    }

    /**
     * Implemented by pages that react to the block's scrolling; locked is true while the user
     * drags between pages.
     */
    public static interface IndicatorScrollerListener{
        public void setLocked(boolean locked);
    }
}
