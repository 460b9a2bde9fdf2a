/*
 * Hosts the app's main screen: a toolbar used as the action bar, a navigation drawer holding a
 * menu fragment, and a content frame. The content frame shows a location picker, the active
 * category's fragment, a tabbed pager, or detail fragments pushed on the back stack. init chooses
 * among these by whether an active location is set, and switchContent fills the frame for the
 * active category. Category history lives in a static stack of category indexes, kept apart from
 * the fragment back stack, and onBackPressed consults both. Toolbar colour, alpha, title,
 * navigation icon, fullscreen margin and ad banner are recomputed from extras in the current
 * content fragment's arguments whenever the back stack or configuration changes.
 */
package pt.sapo.mobile.android.cinema.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.flavienlaurent.spanimated.MutableForegroundColorSpan;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.android.sapokit.mediaplayer.ui.MediaPlayerControllerInterface;
import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaAnalyticsFacade;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.CustomTypefaceSpan;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.TabFactory;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.MenuFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.ParallaxTabsViewPagerFragment;
import pt.sapo.mobile.android.cinema.ui.views.BetterTextView;
import pt.sapo.mobile.android.sapokit.about.interfaces.AboutFragmentInterface;
import pt.sapo.mobile.android.sapokit.ads.IAdBannerManageable;
import pt.sapo.mobile.android.sapokit.ads.component.AdLinearLayout;
import pt.sapo.mobile.android.sapokit.ads.promotions.AutoPromotion;
import pt.sapo.mobile.android.sapokit.annotation.AdBannerManageable;
import pt.sapo.mobile.android.sapokit.annotation.SapoActionBarFragmentActivity;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.ui.aspects.InjectViewAspect;

@AdBannerManageable
@SapoActionBarFragmentActivity
public class MainFragmentActivity extends pt.sapo.mobile.android.sapokit.activity.SapoActionBarFragmentActivity
    implements MediaPlayerControllerInterface, FragmentManager.OnBackStackChangedListener, AboutFragmentInterface,
    IAdBannerManageable {
    /**
     * Tag of the location picker, and back-stack name for transactions committed by switchContent
     * for normal-fragment categories; contentIsExtraMain compares the top entry against it.
     */
    public static final String EXTRA_MAIN_CONTENT = "extra_main_content";
    /**
     * Back-stack name of fragments pushed by performFragmentTransaction; contentIsDetail and
     * onSupportNavigateUp key off it.
     */
    public static final String DETAIL = "detail";
    public static final String CONTENT = "content";
    /**
     * Tag used in init to find the tabs fragment again when restoring.
     */
    public static final String MAIN_CONTENT = "main_content";
    /**
     * Tag of the menu fragment in the left drawer; also passed as the analytics subsection when
     * the drawer closes after a location change.
     */
    public static final String MENU = "menu";
    /**
     * Bundle key for the category history, written in onSaveInstanceState and read in init.
     */
    public static final String NAVIGATION_STACK = "navigationStack";
    public static final String ACTIVE_CATEGORY = "activeCategory";
    /**
     * Set by init and cleared by onResume after a forced content switch; isCreated unboxes it, so
     * that call needs init to have run at least once.
     */
    private static Boolean bCreated;
    /**
     * Time of the last back press on root content; a second press within EXIT_TIME_WINDOW_MS sends
     * the user to the home screen.
     */
    private static long mLastPressedExit;
    private static final long EXIT_TIME_WINDOW_MS = 3500;
    /**
     * Stored by setTitles; setDetailTitle fades from this title to mExtendedDetailTitle as the
     * header scrolls.
     */
    private static String mCollapsedDetailTitle;
    private static String mExtendedDetailTitle;
    /**
     * Static, so one list serves every instance of this activity; built on demand by init and
     * getActiveCategory.
     */
    private static List<Category> categories;
    /**
     * Position in categories, not a category id; read through getActiveCategoryIndex.
     */
    private static int activeCategoryIndex = 0;
    /**
     * Holds earlier values of activeCategoryIndex. setCategory pushes when addToBackstack is true,
     * onBackPressed pops, clearBackStack empties it, and it survives recreation through
     * NAVIGATION_STACK.
     */
    private static Stack<Integer> categoryIdsBackStack = new Stack<Integer>();
    private static boolean bChangingConfiguration;
    /**
     * Set by setChangedLocations; onDrawerClosed consumes it, so init re-runs once per change.
     */
    private boolean bChangedLocations;
    /**
     * The fragment manager owns the tabs fragment; switchContent creates a new one when this
     * reference has been cleared.
     */
    private WeakReference<ParallaxTabsViewPagerFragment> mTabs;
    private MenuFragment mMenu;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    /**
     * Default toolbar background. setActionBarAlpha changes its alpha, and resetActionBar
     * re-applies it when the content has no colour override.
     */
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Attached only below JELLY_BEAN_MR1 (see onCreate). On those versions every invalidation,
     * such as an alpha change, sets the drawable again as the action bar background.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(who);
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };

    /**
     * Last value passed to setActionBarAlpha, 0 to 255; starts at 255, fully opaque.
     */
    private int actionBarAlpha;
    private SapoAnalytics sapoAnalytics;
    private Tracker tracker;

    /**
     * Returns the shared static list, which stays null until init or getActiveCategory builds it.
     */
    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public void playNextVideo() {
        // Starting the next video brings the action bar back.
        showActionBar();
    }

    @Override
    public void showActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE on its own clears HIDE_NAVIGATION, so the navigation bar also returns.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        Log.e("Cinema", "SHOW ACTION BAR ON VIDEO PLAY");
    }

    @Override
    public void hideActionBar() {
        // Hides nothing unless Utils.fragmentHidesActionBar allows it. The navigation bar is
        // hidden as well only when the content fragment carries the full_fullscreen extra.
        if (Utils.fragmentHidesActionBar(this)) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                boolean isHideNavigation = fragmentHasExtra(R.string.full_fullscreen);
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(isHideNavigation ? uiOptions : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                Log.e("Cinema", "HIDE ACTION BAR ON VIDEO PLAY");
            }
        }
    }

    /**
     * Decides by isShowing; hideActionBar may still leave the bar visible.
     */
    public void toggleActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (getSupportActionBar() != null) {
            if (actionBar.isShowing()) {
                hideActionBar();
            } else {
                showActionBar();
            }
        }
    }

    @Override
    public void noVideoUrlDefined() {
    }

    @Override
    public boolean changeBehaviorOnSapoVideos() {
        return false;
    }

    @Override
    public void setLandscapeMeasures() {
    }

    @Override
    public void setPortraitMeasures() {
    }

    /**
     * Linear search by id that returns null when nothing matches; categories must already be
     * built.
     */
    public static Category getCategory(String categoryId) {

        for (Category category : categories) {
            if (categoryId.equals(category.getId())) {
                return category;
            }
        }

        return null;
    }

    public int getActiveCategoryIndex() {
        return MainFragmentActivity.activeCategoryIndex;
    }

    /**
     * Rebuilds the list when it is null or empty, then indexes it with the static active index.
     */
    public Category getActiveCategory() {
        if (!(categories != null && !categories.isEmpty())) {
            try {
                categories = Category.build();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return categories.get(getActiveCategoryIndex());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Pops every fragment back-stack entry before the layout is set, so init rebuilds the
        // navigation from root content.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        try {
            setContentView(R.layout.content_frame);
        } finally {
            InjectViewAspect.aspectOf()
                .ajc$after$pt_sapo_mobile_android_sapokit_ui_aspects_InjectViewAspect$1$4c01fecb(this);
        }

        // This toolbar becomes the support action bar; every getSupportActionBar call below
        // depends on this step.
        mToolbar = (Toolbar) findViewById(R.id.action_bar_dummy);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.action_bar_main_alphable));
        actionBarAlpha = 255;
        mActionBarBackgroundDrawable.setAlpha(actionBarAlpha);

        // The status bar is made translucent further down, so from KitKat on the toolbar is padded
        // by the status bar height to stay below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mToolbar.setPadding(0, Utils.getStatusBarHeight(getResources()), 0, 0);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);

        // See mDrawableCallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both string resource arguments are 0. onDrawerClosed re-runs init with a null bundle,
        // which forces bCreated true and rebuilds the menu and content, and then logs the location
        // change. It does this only if the location changed while the drawer was open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.action_bar_dummy), 0, 0) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                if (bChangedLocations) {
                    bChangedLocations = false;
                    init(null, getSupportFragmentManager());
                    sendAnalytics(CinemaAnalyticsFacade.TYPE.PAGE_REQUEST, "Localização", MENU, "",
                            AnalyticsMetrics.ActionType.Close, Utils.getFormattedLocations(null, 0), "", "");
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        // translucent status bar
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
            .FLAG_TRANSLUCENT_STATUS);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // The toolbar navigation icon reaches this listener only while the drawer indicator is
        // disabled, that is on detail content, where it acts as back.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Tracker used by sendAnalytics.
        sapoAnalytics = SapoAnalytics.getInstance(this);
        tracker = sapoAnalytics.getDefaultTracker();

        init(savedInstanceState, getSupportFragmentManager());

        AutoPromotion.markAutoPromotionApplicationLaunch(this);
        AutoPromotion.launchAutoPromotionActivity(this);
    }

    public void init(Bundle savedInstanceState, FragmentManager fManager) {
        FragmentTransaction ft;
        String activeLocaleId;

        activeLocaleId = getActiveLocaleId();

        // True unless a saved state, a tabs reference and the category list all exist; only then
        // does the restore branch run.
        bCreated = (savedInstanceState == null || mTabs == null || categories == null);
        // categories are kept static across instances
        if (categories == null) {
            try {
                categories = Category.build();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // With no location chosen, the location picker fills the content frame. It gets
        // ignore_ads, so fragmentHasExtra suppresses ads for it. The drawer stays locked closed,
        // with no hamburger, until a location exists.
        if (activeLocaleId == null) {
            Log.d("xxxx", "No activeLocaleId");

            ft = fManager.beginTransaction();
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(getString(R.string.locale_title));

            LocaleFragment localeFragment = new LocaleFragment();
            Bundle args = new Bundle();
            args.putBoolean(getResources().getString(R.string.ignore_ads), true);
            localeFragment.setArguments(args);

            ft.replace(R.id.content_frame, localeFragment, EXTRA_MAIN_CONTENT);
            ft.commit();

            // disable the menu interface
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.syncState();
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();

            // Fresh start: a new menu fragment goes in the drawer and switchContent(true) forces
            // the active category to load.
            if (bCreated) {
                FragmentTransaction fragmentTransaction = fManager.beginTransaction();
                mMenu = new MenuFragment();
                fragmentTransaction.replace(R.id.left_drawer, mMenu, MENU);

                fragmentTransaction.commit();
                switchContent(true);

            } else {
                // getInt returns 0 when the key is absent; the -1 check keeps the current index
                // for negative saved values.
                if (savedInstanceState != null) {
                    int actCat = savedInstanceState.getInt(ACTIVE_CATEGORY);
                    if (actCat > -1) {
                        activeCategoryIndex = savedInstanceState.getInt(ACTIVE_CATEGORY);
                    }
                }

                ArrayList<Integer> stack = null;
                if (savedInstanceState != null) {
                    stack = savedInstanceState.getIntegerArrayList(NAVIGATION_STACK);
                }
                // The restored indexes are appended to the static stack. The top index becomes
                // active through setCategory without being pushed again.
                if (stack != null) {
                    if (stack.size() > 0) {
                        Collections.addAll(MainFragmentActivity.categoryIdsBackStack, stack.toArray(new Integer[stack.size()]));
                        setCategory(getCategories().get(MainFragmentActivity.categoryIdsBackStack.peek()), 0, true);
                    }
                }

                // Recovers the tabs fragment by tag and puts it back into an empty content frame.
                mTabs = new WeakReference<ParallaxTabsViewPagerFragment>
                    ((ParallaxTabsViewPagerFragment) fManager.findFragmentByTag(MAIN_CONTENT));

                Fragment fragment = fManager.findFragmentById(R.id.content_frame);
                if (fragment == null) {
                    FragmentTransaction fragmentTransaction = fManager.beginTransaction();

                    fragmentTransaction.replace(R.id.content_frame, mTabs.get());
                    fragmentTransaction.commit();
                }


                mMenu = (MenuFragment) fManager.findFragmentById(R.id.left_drawer);

            }

            // Registered only when a location exists, so the picker screen does not drive
            // onBackStackChanged.
            getSupportFragmentManager().addOnBackStackChangedListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mDrawerToggle.syncState();
        if (getActiveLocaleId() != null && mDrawerToggle != null) {
            getActiveCategory();

            // Completes a forced switch that init could not finish because the tabs fragment was
            // not yet attached; clearing bCreated makes this happen once.
            if (bCreated && mTabs != null && mTabs.get() != null && mTabs.get().isAdded()) {
                switchContent(true);
                bCreated = false;
            }
            shouldDisplayHomeUp();
        }

        // Ads are requested unless the content fragment's arguments set ignore_ads.
        if (!fragmentHasExtra(R.string.ignore_ads)) {
            launchAdBanner();
        }

        // Phones are locked to portrait; other devices follow the sensor.
        setRequestedOrientation(Utils.isPhone(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo
            .SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one.
        setIntent(intent);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves nothing before a location is chosen. The stack is copied because Bundle stores
        // only ArrayList<Integer>.
        if (getActiveLocaleId() != null) {
            ArrayList<Integer> stack = new ArrayList<Integer>(categoryIdsBackStack);

            outState.putIntegerArrayList(NAVIGATION_STACK, stack);

            Category activeCategory = getActiveCategory();
            if (activeCategory != null) {
                outState.putInt(ACTIVE_CATEGORY, getActiveCategoryIndex());
            }
        }
    }

    /**
     * Root content: drawer unlocked, hamburger shown, category title restored.
     */
    public void setContentNavOptions() {

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        resetTitle();
    }

    private void resetTitle() {
        Category activeCategory = getActiveCategory();

        // The category title shows for normal-fragment categories or those with fewer than two
        // content ids. For example, one content id gives a title, and three ids in tabs give none.
        if (activeCategory.isNormalFragment() || activeCategory.getContentIds().length < 2) {


            mToolbar.setTitle(activeCategory.getActiveContentTitle());
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                mToolbar.setTitle(null);
            }
        }
    }

    //Clear the backstack
    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (!this.isFinishing()) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            categoryIdsBackStack.clear();
        }
    }

    /**
     * Detail content: drawer unlocked, but the hamburger is replaced by a back arrow or the icon
     * from override_action_bar_icon. A fragment with override_nav keeps the current indicator.
     */
    public void setDetailNavOptions() {

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        mDrawerToggle.setDrawerIndicatorEnabled(false);

        if (!fragmentHasExtra(R.string.override_nav)) {

            Integer drawableResId = fragmentGetExtra(R.string.override_action_bar_icon);
            BitmapDrawable open = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                (drawableResId != null ? drawableResId : R.drawable.abc_ic_ab_back_mtrl_am_alpha)));

            mDrawerToggle.setHomeAsUpIndicator(open);

        }

        mToolbar.setLogo(null);

    }

    /**
     * headerScrollPercentage runs from 0 to 1. The collapsed title fades out over the first half,
     * and the extended title, if set, fades in over the second half. Nothing changes unless detail
     * content is showing and a collapsed title is stored.
     */
    public void setDetailTitle(float headerScrollPercentage) {
        final float FIFTY_PERCENT = .5f;
        final float ONE_HUNDRED_PERCENT = 1.f;

        if (contentIsDetail() && mCollapsedDetailTitle != null) {
            // The override extra holds a colour resource id, which the next line resolves; white
            // is the default.
            int textColor = (fragmentGetExtra(R.string.override_action_bar_title_color) == null)
                ? android.R.color.white : (Integer) fragmentGetExtra(R.string.override_action_bar_title_color);
            textColor = getResources().getColor(textColor);

            float percentage;
            SpannableString title;
            if (mExtendedDetailTitle != null && headerScrollPercentage >= FIFTY_PERCENT) {
                // Example: 0.75 gives min(1, 0.75) / 0.5 - 1 = 0.5, so the extended title is drawn
                // at alpha (int)(255 * 0.5) = 127; 1.0 or more gives full 255.
                percentage = ((Math.min(ONE_HUNDRED_PERCENT, headerScrollPercentage) / FIFTY_PERCENT) - 1);
                title = new SpannableString(mExtendedDetailTitle);
            } else {
                // Example: 0.25 gives 1 - 0.25 / 0.5 = 0.5, alpha 127 on the collapsed title; 0
                // gives 255. Without an extended title the collapsed one always stays at 255.
                percentage = mExtendedDetailTitle != null ? (1 - (headerScrollPercentage / FIFTY_PERCENT)) : 1;
                title = new SpannableString(mCollapsedDetailTitle);
            }


            // Update the action bar font with the same font used in the header

            CustomTypefaceSpan span = new CustomTypefaceSpan(BetterTextView.obtainTypeface(this,
                BetterTextView.ROBOTO_WEIGHT.MEDIUM), Utils.dipToPX(20), textColor);
            // Applies the header font to the whole title: Roboto medium at 20 dp in the title
            // colour.
            title.setSpan(span, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            MutableForegroundColorSpan colorSpan = new MutableForegroundColorSpan((int) (255 * percentage),
                textColor);
            title.setSpan(colorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setActionBarTitle(title);
        }
    }

    /**
     * Titles are stored statically, then drawn for scroll 0, so the collapsed title starts fully
     * opaque.
     */
    public void setTitles(String collapsedDetailTitle, String extendedDetailTitle) {
        MainFragmentActivity.mCollapsedDetailTitle = collapsedDetailTitle;
        MainFragmentActivity.mExtendedDetailTitle = extendedDetailTitle;
        setDetailTitle(0);
    }


    private boolean resetSpinner(String id) {
        Category.Content active = null;
        boolean set = false;

        List<Category.Content> contents = new ArrayList<Category.Content>();

        // Assumes the toolbar's first child is a Spinner and resets it to the first entry.
        Spinner spinner = Spinner.class.cast(mToolbar.getChildAt(0));
        spinner.setSelection(0);

        // Element 1 of each content id pair is the content id. Only contents with subscriptions
        // whose dependencies hold in the active category are kept. The match is the one whose id
        // equals the argument, or the last kept one when the id is null.
        for (final String[] contentId : getActiveCategory().getContentIds()) {
            try {
                Category.Content content = Category.Content.fromId(contentId[1]);
                if (content != null && content.getSubscriptions() != null && TabFactory.haveDependencies
                    (getActiveCategory(), content)) {
                    contents.add(content);
                    if (id != null && !id.equals(content.getId())) {
                        continue;
                    }
                    active = content;
                } else {
                    continue;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // True when some kept content matched.
        if (active != null) {
            set = true;
        }

        return set;
    }

    /**
     * The placeholder toolbar gets full width and the current action bar size; called after
     * configuration changes, where that size can differ.
     */
    public void resetDummyActionBarHeight() {
        Toolbar placeholder = (Toolbar) findViewById(R.id.action_bar_dummy);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils
            .getActionBarSize(this));
        placeholder.setLayoutParams(params);
    }

    private void setContent(int contentId) {
        // Switches without forcing the tabs fragment to reload.
        switchContent(false);
    }

    /**
     * A different category becomes active: the old index is pushed first when asked, then the
     * title is reset. Content is switched and menu entries are refreshed even when the category is
     * unchanged.
     */
    public void setCategory(Category category, int contentId, boolean addToBackstack) {
        if (!getActiveCategory().equals(category)) {
            if (addToBackstack) {

                categoryIdsBackStack.add(activeCategoryIndex);
            }

            MainFragmentActivity.activeCategoryIndex = categories.indexOf(category);
            resetTitle();
        }

        setContent(contentId);

        if (mMenu != null) {
            mMenu.invalidateEntries();
        }
    }

    /**
     * Fills the content frame for the active category, then resets the title in the finally block
     * whether or not a step failed. Any open drawer is closed first.
     */
    private void switchContent(boolean force) {
        mDrawerLayout.closeDrawers();

        Category activeCategory = getActiveCategory();

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (activeCategory.isNormalFragment()) {
                // Normal-fragment categories replace the frame with a fresh instance of the
                // content's fragment class. The transaction is named EXTRA_MAIN_CONTENT, so
                // contentIsExtraMain is true afterwards and back can return to the tabs.
                fragmentTransaction.addToBackStack(EXTRA_MAIN_CONTENT);
                String activeContentId = activeCategory.getActiveContentId();
                Category.Content activeContent = Category.Content.fromId(activeContentId);
                Class clazz = activeContent.getFragmentClass();
                Fragment f = (Fragment) clazz.newInstance();

                if (f instanceof ListContentControllerFragment) {
                    ListContentControllerFragment.class.cast(f).init(activeContent);
                }
                // The content's extras become the fragment's arguments, which is where
                // fragmentHasExtra and fragmentGetExtra later read flags.
                Bundle bundle = activeContent.getExtra();
                f.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, f);
            } else {
                // Tabs case: a new tabs fragment is made when the weak reference has been cleared.
                if (mTabs == null || mTabs.get() == null) {
                    mTabs = new WeakReference<ParallaxTabsViewPagerFragment>(new ParallaxTabsViewPagerFragment());
                }
                // do not replace the content_frame if the ParallaxTabsViewPagerFragment is already being presented
                if (contentIsExtraMain() || !mTabs.get().isAdded()) {
                    fragmentTransaction.replace(R.id.content_frame, mTabs.get());
                }

            }

            // Asynchronous; the tabs case flushes it right below before using the fragment.
            fragmentTransaction.commit();

            if (!activeCategory.isNormalFragment()) {
                // if the fragment is already inflated, just switch its category contents; it must
                // be attached first, as loadCategory ignores a detached fragment
                fragmentManager.executePendingTransactions();
                mTabs.get().loadCategory(activeCategory, force);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            resetTitle();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.

        if (getActiveLocaleId() != null && mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles

        if (getActiveLocaleId() != null && mDrawerToggle != null) {
            if (!fragmentHasExtra(R.string.override_nav)) {
                mDrawerToggle.onConfigurationChanged(newConfig);
            }
            bChangingConfiguration = true;
            resetActionBar();
            resetDummyActionBarHeight();
            shouldDisplayHomeUp();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // On detail content the Home item acts as back and is consumed.
        if (contentIsDetail()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    break;
            }
        }

        // On root content the toggle opens or closes the drawer unless the content overrides
        // navigation; its result is ignored and the item always goes on to the superclass.
        if (getActiveLocaleId() != null && !contentIsDetail()) {

            if (mDrawerToggle != null && !fragmentHasExtra(R.string.override_nav)) {
                mDrawerToggle.onOptionsItemSelected(item);
            }

        }
        return super.onOptionsItemSelected(item);

    }

    // handles backstack transactions made without the menu
    @Override
    public void onBackStackChanged() {

        // Re-derives toolbar look, navigation icons, ads and options menu from whatever fragment
        // is now in the content frame.
        if (mToolbar != null && mDrawerLayout != null) {
            resetActionBar();
        }

        shouldDisplayHomeUp();
        handleAds();
        supportInvalidateOptionsMenu();
    }

    public void resetActionBar() {
        Log.e("Cinema", "Will reset ActionBar Color");
        // The navigation bar is hidden only for content with full_fullscreen; otherwise
        // LAYOUT_STABLE alone shows it.
        boolean isHideNavigation = fragmentHasExtra(R.string.full_fullscreen);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(isHideNavigation ? uiOptions : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Fullscreen means the fullscreen extra is set and true, or the device is not in portrait
        // and fullscreen_landscape is set.
        boolean isFullscreen = ((fragmentHasExtra(R.string.fullscreen) && Boolean.class.cast(fragmentGetExtra(R
            .string.fullscreen))) || (!Utils.isPortrait(getApplicationContext()) && fragmentHasExtra(R.string
            .fullscreen_landscape)));

        FrameLayout contentFrame = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        if (params != null) {
            // Fullscreen content starts at the top, under the action bar; otherwise the frame is
            // pushed down by the action bar height.
            params.topMargin = isFullscreen ? 0 : Utils.getActionBarSize(this);
        }
        contentFrame.setLayoutParams(params);

        if (getSupportActionBar() != null) {

            Integer overriddenActionBarColor = (Integer) fragmentGetExtra(R.string.override_action_bar_color);

            // The override extra is a colour resource id; when present the default drawable is
            // swapped for a solid one of that colour.
            if (overriddenActionBarColor == null) {
                getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
            } else {
                setActionBarColor(getResources().getColor((Integer) fragmentGetExtra(R.string
                    .override_action_bar_color)));
            }

            // Alpha choice: a landscape override wins, else 0 for fullscreen and 255 otherwise.
            // For example, landscape content with fullscreen_landscape and no override gives top
            // margin 0 and alpha 0, a transparent bar over the content.
            Integer overriddenAlphaLandscape = null;
            if (!Utils.isPortrait(this) && fragmentGetExtra(R.string.override_action_bar_alpha_landscape) != null) {
                overriddenAlphaLandscape = (Integer) fragmentGetExtra(R.string.override_action_bar_alpha_landscape);
            }

            setActionBarAlpha(overriddenAlphaLandscape == null ? (isFullscreen ? 0 : 255) : overriddenAlphaLandscape);

            showActionBar();
        }

    }

    public void handleAds() {
        if (!fragmentHasExtra(R.string.ignore_ads)) {
            renewAd();
        } else {
            // Content with ignore_ads hides the ad container entirely.
            findViewById(R.id.iv_ad_container).setVisibility(View.GONE);
        }
    }

    public void setActionBarColor(int color) {
        Log.e("Cinema", "Will set ActionBar Color");
        if (getSupportActionBar() != null) {
            // Uses a new PaintDrawable; setActionBarAlpha changes only
            // mActionBarBackgroundDrawable, not this one.
            getSupportActionBar().setBackgroundDrawable(new PaintDrawable(color));
        }
    }

    public void setActionBarAlpha(int alpha) {
        // The 0 to 255 range is checked only when assertions are enabled.
        assert alpha >= 0 && alpha <= 255;
        mActionBarBackgroundDrawable.setAlpha(alpha);
        actionBarAlpha = alpha;
    }

    public int getActionBarAlpha() {
        return actionBarAlpha;
    }

    public void setActionBarTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }

    private void renewAd() {
        final AdLinearLayout adLinearLayout = (AdLinearLayout) findViewById(R.id.iv_ad_container);
        // Makes the banner permanent, non-hideable and clickable before a new one is requested.
        adLinearLayout.setTemporalFlag(false);
        adLinearLayout.setHideableFlag(false);
        adLinearLayout.setClickableFlag(true);

        if (!fragmentHasExtra(R.string.ignore_ads)) {
            launchAdBanner();
        }
    }

    /**
     * Chooses detail or root navigation options from the current back-stack state.
     */
    public void shouldDisplayHomeUp() {
        if (contentIsDetail()) {
            setDetailNavOptions();
        } else {
            setContentNavOptions();
        }

    }

    /**
     * Top back-stack entry, or null when the stack is empty.
     */
    private FragmentManager.BackStackEntry getBackStackEntry() {
        FragmentManager fm = getSupportFragmentManager();
        int pos = fm.getBackStackEntryCount() - 1;
        return (pos >= 0 ? fm.getBackStackEntryAt(pos) : null);
    }

    public boolean contentIsDetail() {
        boolean detail;

        FragmentManager.BackStackEntry backStackEntry = getBackStackEntry();
        // With an empty back stack, a fragment tagged DETAIL counts as detail; otherwise only the
        // top entry's name decides.
        if (backStackEntry == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null && fragment.getTag() != null) {
                detail = fragment.getTag().equals(DETAIL);
            } else {
                detail = false;
            }
        } else {
            detail = backStackEntry.getName().equals(DETAIL);
        }
        return detail;
    }

    /**
     * Gives the content fragment the back press only when the back stack is non-empty and the
     * fragment implements OnBackOverride; returns whether it consumed it.
     */
    public boolean contentOverridesBack() {
        FragmentManager.BackStackEntry backStackEntry = getBackStackEntry();
        if (backStackEntry != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof OnBackOverride) {
                return OnBackOverride.class.cast(fragment).onBackPressed();
            }
        }
        return false;
    }

    public boolean contentIsExtraMain() {
        FragmentManager.BackStackEntry backStackEntry = getBackStackEntry();
        return (backStackEntry != null && backStackEntry.getName().equals(EXTRA_MAIN_CONTENT));
    }

    /**
     * Reads a boolean argument keyed by the string resource; false when there is no fragment, no
     * arguments or no such key.
     */
    private boolean fragmentHasExtra(int res) {
        boolean value = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args != null && args.getBoolean(getResources().getString(res), false)) {
                value = true;
            }
        }

        return value;
    }

    /**
     * The result is cast unchecked to the caller's type, so a stored value of another type fails
     * at the caller. It is null when absent.
     */
    private <T> T fragmentGetExtra(int res) {
        T value = null;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args != null) {
                value = (T) args.get(getResources().getString(res));
            }
        }
        return value;
    }

    @Override
    public boolean onSupportNavigateUp() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops asynchronously back through the most recent DETAIL entry, inclusive.
        fm.popBackStack(DETAIL, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    @Override
    public void startLoading() {
        // Loading resets the title to the collapsed, fully opaque state.
        setDetailTitle(0);
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void onBackPressed() {

        // close menu if it is opened
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }

        // On root content, back first returns to the previous category without recording a new
        // history entry.
        if (!contentIsDetail() && !categoryIdsBackStack.isEmpty()) {

            Integer previousCategoryIndex = categoryIdsBackStack.pop();
            if (previousCategoryIndex != null) {
                setCategory(getCategories().get(previousCategoryIndex), 0, false);
                return;
            }

        }

        // Content with forced_back gets the platform's back behaviour directly.
        if (fragmentHasExtra(R.string.forced_back)) {
            super.onBackPressed();
            return;
        }


        if (contentIsDetail()) {
            // Detail content is popped unless it has override_nav and its OnBackOverride consumed
            // the press.
            if (!fragmentHasExtra(R.string.override_nav) || (!contentOverridesBack())) {
                super.onBackPressed();
            }
        } else {

            // Example: a press at 0 ms shows the toast and stores the time. A press at 2000 ms is
            // under 3500 ms, so the home screen opens and the activity is not finished. A press at
            // 4000 ms shows the toast again.
            if ((System.currentTimeMillis() - mLastPressedExit) < EXIT_TIME_WINDOW_MS) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);

            } else {
                mLastPressedExit = System.currentTimeMillis();
                Toast.makeText(this, "Pressione outra vez para sair.", Toast.LENGTH_LONG)
                    .show();
            }
        }

    }

    /**
     * Application-wide location choice; null means none was picked, which init treats as the
     * picker case.
     */
    public String getActiveLocaleId() {
        return CinemaApp.getActiveLocationChoices();
    }

    public void setActiveLocationChoicesIds(String locationIds) {
        CinemaApp.setActiveLocationChoices(locationIds);
    }

    @Override
    public String getAdUrl() {
        return getString(R.string.services_ads);
    }

    public static boolean isCreated() {
        return bCreated;
    }


    public static interface OnBackOverride {
        /**
         * Relays the action when the user presses the "Back" button.
         *
         * @return true if the back action was processed. (Forwards to Activity's onBackPressed if the return
         * value is false).
         */
        boolean onBackPressed();
    }

    public Tracker getTracker() {
        return this.tracker;
    }

    public void setChangedLocations() {
        bChangedLocations = true;
    }


    /**
     * Pushes a new instance of fragmentClass as a DETAIL entry, so the resulting
     * onBackStackChanged switches to detail navigation. The class needs an accessible no-argument
     * constructor.
     */
    public void performFragmentTransaction(Fragment callingFragment, Class<? extends Fragment> fragmentClass, Bundle
        arguments) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(DETAIL);
        Fragment fragment = null;
        try {
            fragment = fragmentClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Each call spawns a thread that sends one event and then dispatches queued analytics. The
     * tracker context is checked again inside the thread. The facade takes its arguments in a
     * different order from this method's parameters.
     */
    public void sendAnalytics(final CinemaAnalyticsFacade.TYPE type, final String section,
                              final String subSection, final String content, final AnalyticsMetrics.ActionType actionType, final String actionDetail, final String referrer, final
    String sectionType) {
        if (tracker != null && tracker.getContext() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (tracker != null && tracker.getContext() != null) {
                        CinemaAnalyticsFacade.send(type, MainFragmentActivity.this.getTracker(),
                            section, referrer, content, subSection, sectionType, actionType, actionDetail);
                        if (sapoAnalytics != null) {
                            sapoAnalytics.dispatch();
                        }
                    }
                }
            }).start();
        }
    }


}
