/*
 * Shows a category's contents as swipeable tab pages under a tab strip, and builds each page
 * fragment only when the pager first asks for it. loadCategory resolves the category's active
 * content, has TabFactory build the tabs, stores them with setTabs and then puts a fresh
 * PagerAdapter on the ViewPager. The fragment and its adapter share mTabs and a per-position
 * reference store from the parent class (getReference, addReference, destroyReference). Through
 * that store a live page is reused rather than re-created, and its entry is dropped when the pager
 * destroys the page. Until tabs are set, the adapter reports zero pages.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.navigation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.io.IOException;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.TabFactory;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.fragments.IndicatorViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment;
import pt.sapo.mobile.android.sapokit.common.Log;

public class TabsViewPagerFragment extends IndicatorViewPagerFragment {
    /**
     * Tab definitions indexed by pager position; null until setTabs is called.
     */
    private TabFactory.Tab[] mTabs;
    /**
     * Replaced with a new instance on every notifyDataSetChanged rather than updated in place.
     */
    protected PagerAdapter mPagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.tabs_pager;
    }

    /**
     * Has three outcomes: null when the selected position is past the end of mTabs, "" when that
     * slot holds no tab, otherwise the tab's title. Example: with 2 tabs and position 2 selected,
     * the result is null.
     */
    public String getActiveTabTitle() {
        return mTabs.length > getSelectedPosition() ? mTabs[getSelectedPosition()] != null ? mTabs[getSelectedPosition()].getTitle() : "" : null;
    }

    /**
     * Finds the position by scanning the live references for an equal fragment. Returns "Unknown"
     * when no position holds it, for example after its page was destroyed, or when the position
     * lies outside mTabs.
     */
    public String getTabTitle(Fragment tabFragment) {
        int tabPosition = -1;
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (getReference(i) != null && getReference(i).get() != null && getReference(i).get().equals(tabFragment)) {
                tabPosition = i;
                break;
            }
        }
        return tabPosition < 0 || tabPosition >= mTabs.length ? "Unknown" : mTabs[tabPosition].getTitle();
    }

    /**
     * Linear search by content id. When nothing matches, the method returns 0, the first tab; the
     * assert only halts execution when Java assertions are enabled.
     */
    public int indexOfTab(String tabContentId) {
        int index = 0;
        for (index = 0; index < mTabs.length; index++) {
            TabFactory.Tab currentTab = mTabs[index];
            if (currentTab.getContent().getId().equals(tabContentId)) {
                return index;
            }
        }
        assert (false);
        index = 0;
        return index;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Created here so onCreateView can attach it; it uses the child fragment manager, so the
        // pages are children of this fragment.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing while the fragment is not attached.
     */
    public void loadCategory(Category category, boolean isMainContent) throws ClassNotFoundException, IOException {
        assert(category != null);

        if(!isAdded()){
            return;
        }

        cancelRequests();
        // This must run before the new tabs are built: getItem and instantiateItem return any live
        // reference at a position, which would otherwise still be a page of the previous category.
        clearReferences();
        String activeContentId = category.getActiveContentId();
        Category.Content activeContent = Category.Content.fromId(activeContentId);
        resetIndicator();
        // The flag is put on the content's extra before the tabs are built, which copy that extra
        // into the arguments every tab page is created with.
        activeContent.getExtra().putBoolean("is_main_content", isMainContent);
        setTabs(TabFactory.buildAndPopulateTabs(getActivity(), category, activeContent));
        notifyDataSetChanged();
    }

    /**
     * A new adapter is used instead of notifying the old one, so the pager asks for every page
     * again. When there is no view yet, only the field changes and onCreateView attaches the
     * adapter later.
     */
    protected void notifyDataSetChanged() {
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        ViewPager pager = getViewPager();
        if (pager != null) {
            pager.setAdapter(mPagerAdapter);
            notifyIndicatorChanged();
            initHeaderLayout();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup wrapper = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        ViewPager pager = (ViewPager) wrapper.findViewById(R.id.pager);
        pager.setAdapter(mPagerAdapter);
        pager.setPageMargin((int) getResources().getDimension(R.dimen.tab_fragment_margin));
        // Keeps one page on each side of the current one alive; pages further away go through
        // destroyItem and lose their reference.
        pager.setOffscreenPageLimit(1);
        setViewPager(pager);

        // setActiveTab is called only when the fragment is recreated from saved state, after the
        // pager has been registered with setViewPager.
        if (savedInstanceState != null) {
            setActiveTab();
        }

        return wrapper;
    }

    @Override
    protected int getCount() {
        // Reports 0 before onCreate has created the adapter.
        return mPagerAdapter != null ? mPagerAdapter.getCount() : 0;
    }

    @Override
    protected int getHeaderResId() {
        // The header always comes from the first tab's content, whichever tab is selected; it is 0
        // when there are no tabs.
        return mTabs != null && mTabs.length > 0 ? mTabs[0].getContent().getHeaderResId() : 0;
    }

    class PagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.SpannableTabProvider {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the live referenced fragment when there is one. Otherwise it instantiates the
         * content's fragment class through its no-arg constructor and fills the arguments from the
         * tab's private args, the title and the content extra; extra keys put later overwrite
         * same-named keys, including "tabTitle". If reflection fails, the trace is printed and
         * null is returned.
         */
        @Override
        public Fragment getItem(int position) {
            TabFactory.Tab currentTab = mTabs[position];
            Fragment tabFragment = null;

            if (getReference(position) != null && getReference(position).get() != null) {
                tabFragment = (Fragment) getReference(position).get();
            } else {
                try {
                    Category.Content activeContent = mTabs[position].getContent();
                    tabFragment = (Fragment) activeContent.getFragmentClass().newInstance();
                    Bundle args = currentTab.addPrivateArgs();
                    args.putString("tabTitle", currentTab.getTitle());

                    // Copies the content extra into the new tab's args.
                    if (activeContent.getExtra() != null) {
                        args.putAll(activeContent.getExtra());
                    }

                    tabFragment.setArguments(args);

                    if (tabFragment instanceof ListContentControllerFragment) {
                        // List controllers also receive the content itself, not only the copied
                        // extra.
                        ListContentControllerFragment.class.cast(tabFragment).init(activeContent);
                    }

                    // Recorded so instantiateItem, getTabTitle and switchTab can find this page by
                    // position.
                    addReference(position, tabFragment);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }
            }

            return tabFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object instance = null;
            if (getReference(position) != null && getReference(position).get() != null) {
                instance = getReference(position).get();
            } else {
                instance = super.instantiateItem(container, position);
            }
            return instance;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("Cinema", "Will destroy item at position : " + position);
            super.destroyItem(container, position, object);
            // Dropped after the superclass removes the fragment, so the next instantiateItem for
            // this position builds a new page.
            destroyReference(position);
        }

        @Override
        public int getCount() {
            return mTabs != null ? mTabs.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            assert (mTabs[position] != null);
            return mTabs[position].getTitle();
        }

        @Override
        public Drawable getIcon(int position) {
            // An icon resource id of 0 or below means no icon, and null is returned.
            return mTabs[position].getTitleIcon() > 0 ? CinemaApp.getAppResources().getDrawable(mTabs[position].getTitleIcon()) : null;
        }
    }


    /**
     * Only stores the array; the pager shows the new tabs only after notifyDataSetChanged, which
     * loadCategory calls next.
     */
    public void setTabs(TabFactory.Tab[] tabs) {
        mTabs = tabs;
    }


    /**
     * The fragment must be a referenced page, because its position indexes mTabs directly. The
     * value is written both to the Tab and to the live fragment's arguments, and then the fragment
     * refreshes its content.
     */
    public void switchTab(TabControllerFragment fragment, String argsKey, Object argsValue) {
        int fragmentIndex = getReferencePosition(fragment);
        TabFactory.Tab fragmentTab = mTabs[fragmentIndex];
        fragmentTab.putArg(argsKey, argsValue);
        Bundle fragmentArgs = fragment.getArguments();
        Utils.putValueOnBundle(fragmentArgs, argsKey, argsValue);
        fragment.refreshContent(true);
    }

}
