/*
 * Parses the app's menu configuration from two raw text resources into Category and
 * Category.Content objects. build reads the category resource and splits it into blocks. A new
 * block begins at each line matching Constants.ID_PATTERN, and each block goes to the Category
 * constructor, which reads key=value lines with multiline regexes. Each Category lists its content
 * entries as title and id pairs. Content.fromId rescans the content resource for the block that
 * starts at the line "::" plus an id and parses it the same way, loading class names as Class
 * objects and turning resource names into resource ids through Resources.getIdentifier. One static
 * active content index is shared by every Category and picks which pair getActiveContentId and
 * getActiveContentTitle return.
 */
package pt.sapo.mobile.android.cinema;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.sapo.mobile.android.cinema.services.content.ContentRequest;
import pt.sapo.mobile.android.cinema.ui.adapters.ListContentAdapter;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.TabControllerFragment;
import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Holds one menu entry parsed from a text block; every field is final except
 * interstitialDependencies, and equality compares only the id string.
 */
public class Category {


    /**
     * Raw resources read by build and Content.fromId; each is opened again on every call, with no
     * cached result kept here.
     */
    private static final int CATEGORY_ID = R.raw.category_pt;
    private static final int CONTENT_ID = R.raw.content;
    /**
     * Layout used when a category block has no layout= line.
     */
    private static final int DEFAULT_SUB_MENU = R.layout.sub_menu;
    /**
     * Each pattern uses MULTILINE so ^ and $ bind to single lines of a block, and find() takes the
     * first matching line, so a key repeated later in the block is ignored. A value containing a
     * character outside the class, such as '-', makes the line not match: optional keys then fall
     * back to defaults and required ones throw. LAYOUT_PATTERN has no trailing $, so it captures
     * the leading run of word characters and spaces even when the line continues. Content reuses
     * LAYOUT_PATTERN for its own layout key.
     */
    private static final Pattern
            NAME_PATTERN = Pattern.compile("^name=([\\w_ ]+)$", Pattern.MULTILINE),
            LAYOUT_PATTERN = Pattern.compile("^layout=([\\w_ ]+)", Pattern.MULTILINE),
            CONTENT_TYPES = Pattern.compile("^content=([\\w\\s;,]+)$", Pattern.MULTILINE),
            INTERSTITIAL_PATTERN = Pattern.compile("^interstitial=([\\w_ ]+)$", Pattern.MULTILINE),
            ERROR_PATTERN = Pattern.compile("^error=([\\w_ ]+)$", Pattern.MULTILINE),
            INTERTITIAL_DEPENDENCIES_PATTERN = Pattern.compile("^interstitial_dependencies=([\\w,_]+)$", Pattern.MULTILINE),
            IS_HARDCODED_PATTERN = Pattern.compile("^is_hard_coded=(true|false)$", Pattern.MULTILINE),
            IS_NORMAL_FRAGMENT_PATTERN = Pattern.compile("^is_normal_fragment=(true|false)$", Pattern.MULTILINE),
            ICON_NAME_PATTERN = Pattern.compile("^icon=([\\w_ ]+)$",Pattern.MULTILINE);



    private final String id;
    private final String name;
    private final int layoutResId;
    /**
     * Rows are {title, contentId} pairs split from the content= line; getContentId reads index 1
     * and getContentTitle index 0.
     */
    private final String[][] contentIds;
    private final String interstitialContentId;
    /**
     * String resource ids named on the interstitial_dependencies line, or null without one;
     * needsInterstitial compares them with Content.getFilter.
     */
    private int[] interstitialDependencies;
    private final String errorContentId;
    private final boolean isHardCoded;
    private final boolean isNormalFragment;
    private final String iconName;

    /**
     * Static, so setting it through any instance changes what getActiveContentId and
     * getActiveContentTitle return on every Category.
     */
    private static int activeContentIndex;
    /**
     * Requires id, name and content lines: a missing id or name throws IllegalArgumentException
     * and a missing content line throws IllegalStateException. Every other key falls back to null,
     * false or the default layout. Resource names that getIdentifier cannot resolve become 0
     * instead of failing.
     */
    public Category(String rawContent) {
        Matcher matcher = Constants.ID_PATTERN.matcher(rawContent);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid category :\n" + rawContent);
        }
        id = matcher.group(1);

        matcher = NAME_PATTERN.matcher(rawContent);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid category id:\n" + rawContent);
        }
        name = matcher.group(1);
        matcher = LAYOUT_PATTERN.matcher(rawContent);
        if (matcher.find()) {
            layoutResId = getResourceIdFromString(matcher.group(1), "layout");
        } else {
            layoutResId = DEFAULT_SUB_MENU;
        }

        matcher = CONTENT_TYPES.matcher(rawContent);
        if (!matcher.find()) {
            throw new IllegalStateException("Category hasn't got content associated");
        }

        // Example: "content=Now,now_id;Soon,soon_id" gives {{"Now","now_id"},{"Soon","soon_id"}}.
        // The two-element rows allocated below are replaced by split's arrays, so a row's length
        // follows the text. An entry with no comma gives a one-element row, and getContentId on
        // that row throws ArrayIndexOutOfBoundsException.
        final String[] rawContents = matcher.group(1).split(";");
        contentIds = new String[rawContents.length][2];
        for (int i = 0; i < rawContents.length; ++i) {
            contentIds[i] = rawContents[i].split(",");
        }

        matcher = INTERSTITIAL_PATTERN.matcher(rawContent);
        if (matcher.find()) {
            interstitialContentId = matcher.group(1);
        } else {
            interstitialContentId = null;
        }
        matcher = INTERTITIAL_DEPENDENCIES_PATTERN.matcher(rawContent);
        if (matcher.find()) {
            // The names are comma-separated with no spaces allowed, and each is resolved as a
            // string resource id.
            final String[] interstitials = matcher.group(1).split(",");
            interstitialDependencies = new int[interstitials.length];
            for (int i = 0; i < interstitials.length; ++i) {
                interstitialDependencies[i] = getResourceIdFromString(interstitials[i],"string");
            }
        } else {
            interstitialDependencies = null;
        }


        matcher = ERROR_PATTERN.matcher(rawContent);
        if (matcher.find()) {
            errorContentId = matcher.group(1);
        } else {
            errorContentId = null;
        }

        matcher = IS_HARDCODED_PATTERN.matcher(rawContent);
        if (matcher.find()) {
            // The pattern admits only true or false, and Boolean.valueOf maps them directly.
            isHardCoded = Boolean.valueOf(matcher.group(1));
        } else {
            isHardCoded = false;
        }

        matcher = IS_NORMAL_FRAGMENT_PATTERN.matcher(rawContent);
        if (matcher.find()) {
            isNormalFragment = Boolean.valueOf(matcher.group(1));
        } else {
            isNormalFragment = false;
        }

        matcher = ICON_NAME_PATTERN.matcher(rawContent);
        if (matcher.find()) {
            iconName =  matcher.group(1);
        } else {
            iconName = null;
        }

    }

    /**
     * Two categories are equal when their id strings are equal, whatever their name or content;
     * null and other types give false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if(obj != null){
            if(obj instanceof Category){
                final Category other = Category.class.cast(obj);
                equals = other.getId().equals(this.id);
            }
        }
        return equals;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public String getName() {
        return name;
    }
    public String getIconName() { return iconName; }

    @Override
    public String toString() {
        return getName();
    }

    public String getId() {
        return id;
    }

    public boolean isHardCoded() {
        return isHardCoded;
    }

    public boolean isNormalFragment() {
        return isNormalFragment;
    }

    public String[][] getContentIds() {
        return contentIds;
    }

    /**
     * Returns the content id of row index. An index at or past the end is replaced by 0, and the
     * shared active index is also reset to 0. A stale index left by a category with more entries
     * therefore falls back to the first entry. Example: with two rows, getContentId(3) returns
     * contentIds[0][1] and activeContentIndex becomes 0.
     */
    public String getContentId(int index) {
        if (contentIds.length <= index) {
            index = 0;
            setActiveContentIndex(0);
        }
        return contentIds[index][1];
    }

    /**
     * Unlike getContentId, this has no fallback. An index at or past the end throws
     * ArrayIndexOutOfBoundsException, so calling getActiveContentId first resets a stale shared
     * index before the title is read.
     */
    public String getContentTitle(int index) {
        return contentIds[index][0];
    }

    public String getActiveContentId() {
        return getContentId(activeContentIndex);
    }

    public String getActiveContentTitle() {
        return getContentTitle(activeContentIndex);
    }

    /**
     * Resolves the interstitial= id by rescanning the content resource through Content.fromId.
     */
    public Content getIntersticialLoadContent() throws IOException, ClassNotFoundException {

        return Content.fromId(interstitialContentId);
    }

    public Content getErrorContent() throws IOException, ClassNotFoundException {
        return Content.fromId(errorContentId);
    }

    /**
     * True only when the content's filter resource id is above 0 and appears among this category's
     * interstitial dependencies. Content without a filter line carries -1, and a filter name
     * getIdentifier cannot resolve carries 0, so both give false. A category with no dependency
     * list also gives false.
     */
    public boolean needsInterstitial(final Content content) {
        boolean needsIntersticial = false;
        final int filterDependency = content.getFilter();
        if (filterDependency > 0 && interstitialDependencies != null) {
            for (int dependency : interstitialDependencies) {
                if (filterDependency == dependency) {
                    needsIntersticial = true;
                    break;
                }
            }
        }
        return needsIntersticial;
    }

    public static int getActiveContentIndex() {
        return activeContentIndex;
    }

    /**
     * Ignores indices not below this category's entry count and keeps the previous shared value.
     * It is an instance method but writes the static field, so the bound checked belongs to
     * whichever category is called.
     */
    public void setActiveContentIndex(int activeContentIndex) {
        if (contentIds.length > activeContentIndex) {
            Category.activeContentIndex = activeContentIndex;
        }
    }

    /**
     * The content system is structured into two levels.
     * The first level is in charge of describing and setting up
     * Menu items. Each of these items are called categories
     *
     * @return all categories parsed from the catalog system file
     * @throws IOException
     */
    public static List<Category> build() throws IOException {
        // A line matching Constants.ID_PATTERN closes the block collected so far and starts a new
        // one. The length check keeps the first id line from producing an empty category. Any
        // lines before the first id line join the first block.
        InputStream inputStream = CinemaApp.getAppResources().openRawResource(CATEGORY_ID);
        final List<Category> categories = new ArrayList<Category>();
        final BufferedReader scanner = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = null;
        StringBuilder categoryBuilder = new StringBuilder();
        while ((line = scanner.readLine()) != null) {
            Matcher matcher = Constants.ID_PATTERN.matcher(line);
            if (categoryBuilder.length() > 0 && matcher.find()) {
                categories.add(new Category(categoryBuilder.toString()));
                categoryBuilder = new StringBuilder();
            }
            categoryBuilder.append(line).append("\n");
        }
        scanner.close();
        // The final block has no following id line, so it is flushed after end of file. An empty
        // resource leaves the builder empty, and Category("") throws IllegalArgumentException.
        categories.add(new Category(categoryBuilder.toString()));
        return categories;
    }

    /**
     * Looks up the generated id for a resource name and type in the app package with
     * Resources.getIdentifier, which returns 0 when no such resource exists; callers store that 0
     * unchecked.
     */
    private static int getResourceIdFromString(final String resName, final String resType) {
        final Resources res = CinemaApp.getAppResources();
        final String packageName = CinemaApp.getAppContext().getPackageName();
        return res.getIdentifier(resName, resType, packageName);
    }

    /**
     * Turns a string resource name into its text. An unknown name gives id 0, and
     * Resources.getString then throws Resources.NotFoundException.
     */
    private static String getStringResourcefromResId(final String resStringId) {
        final Resources res = CinemaApp.getAppResources();
        return res.getString(getResourceIdFromString(resStringId, "string"));
    }

    /**
     * One screen's settings, parsed from a block of the content resource; the constructor is
     * package-private and fromId builds instances from an id. Optional keys take defaults:
     * TabControllerFragment as the fragment class, the default layouts, -1 sentinels, null, an
     * empty Bundle, and 1 for each grid count.
     */
    public static class Content {
        public static final String ADAPTER_REGEX = "^adapter=([\\.\\w]+)$",
                CHILD_FRAGMENT_REGEX = "^child_fragment=([\\.\\w]+)$",
                DETAIL_ID_REGEX = "^detail_id=([\\w_ ]+)$";
        private static final String CLASS_PATH_REGEX = "([\\.\\w]+)";
        private static final int DEFAULT_CHILD_LAYOUT_RES_ID = R.layout.feed_list,
                DEFAULT_LAYOUT_RES_ID = R.layout.content_linear;
        /**
         * The limit value stored when the block has no limit= line.
         */
        private static final int NOT_PAGINATED = -1;
        private static final Class DEFAULT_CONTROLLER_CLASS = TabControllerFragment.class;
        private static final Pattern FRAGMENT_CLASS_PATTERN =
                Pattern.compile("^fragment=([\\.\\w]+)$", Pattern.MULTILINE),
                CHILD_FRAGMENT_CLASS_PATTERN =
                        Pattern.compile(CHILD_FRAGMENT_REGEX, Pattern.MULTILINE),
                ADAPTER_FRAGMENT_CLASS_PATTERN =
                        Pattern.compile(ADAPTER_REGEX, Pattern.MULTILINE),
                DETAIL_ID = Pattern.compile(DETAIL_ID_REGEX, Pattern.MULTILINE),
                TITLE_PATTERN =
                        Pattern.compile("^title=([\\w_ ]+)$", Pattern.MULTILINE),
                REQUEST_CLASS_PATTERN =
                        Pattern.compile("^request=([\\.\\w]+)$", Pattern.MULTILINE),
                LIMIT_PATTERN =
                        Pattern.compile("^limit=([0-9]+)$", Pattern.MULTILINE),
                HEADER_RES_ID_PATTERN =
                        Pattern.compile("^header=([\\w_ ]+)$", Pattern.MULTILINE),
                CHILD_LAYOUT_RES_ID_PATTERN =
                        Pattern.compile("^child_layout=([\\w_ ]+)$", Pattern.MULTILINE),
                CHILD_ENTRY_LAYOUT_RES_ID_PATTERN =
                        Pattern.compile("^child_entry_layout=([\\w_ ]+)$", Pattern.MULTILINE),
                SUBSCRIPTION_PATTERN =
                        Pattern.compile("^subscriptions=([\\w,_]+)$", Pattern.MULTILINE),
                FILTER_PATTERN =
                        Pattern.compile("^filter=([\\w_ ]+)$", Pattern.MULTILINE),
                SELECTED_TAB_PATTERN =
                        Pattern.compile("^selected_tab=([\\w_ ]+)$", Pattern.MULTILINE),
                ON_CLICK_ID_PATTERN =
                        Pattern.compile("^on_click=([\\w_ ]+)$", Pattern.MULTILINE),
                TABS_PATTERN =
                        Pattern.compile("^tabs=([\\w_,; _]+)$", Pattern.MULTILINE),
                EXTRA_PATTERN =
                        Pattern.compile("^extra=([\\w_,;: _]+)$", Pattern.MULTILINE),
                TTL_PATTERN = Pattern.compile("^ttl=([0-9]+)(d|w|h|m|s|ms)$", Pattern.MULTILINE),
                GRID_NUMBER_PHONE = Pattern.compile("^grid_number_phone=([0-9]+)$", Pattern.MULTILINE),
                GRID_NUMBER_PHABLET = Pattern.compile("^grid_number_phablet=([0-9]+)$", Pattern.MULTILINE),
                GRID_NUMBER_PHABLET_LAND = Pattern.compile("^grid_number_phablet_land=([0-9]+)$", Pattern.MULTILINE),
                GRID_NUMBER_TABLET = Pattern.compile("^grid_number_tablet=([0-9]+)$", Pattern.MULTILINE),
                GRID_NUMBER_TABLET_LAND = Pattern.compile("^grid_number_tablet_land=([0-9]+)$", Pattern.MULTILINE);


        /**
         * Parallel arrays: the unit letter at index i selects the millisecond multiplier at the
         * same index in timeMultiplierValues, so both must keep the same order.
         */
        private static final char[] timeMultiplierKeys = {'w', 'd', 'h', 'm', 's'};

        private static final long[] timeMultiplierValues = {
                Constants.WEEK_IN_MS,   //weeks
                Constants.DAY_IN_MS,    //days
                Constants.HOUR_IN_MS,   //hours
                Constants.MINUTE_IN_MS, //minutes
                Constants.SECOND_IN_MS  //seconds
        };
        private final String id;
        private final String title;
        private final Class<? extends Fragment> fragmentClass;
        private final Class<? extends Fragment> childFragmentClass;
        private final Class<? extends ListContentAdapter> adapterClass;
        private final String detailId;
        private final Class<? extends ContentRequest> requestClass;
        private final int limit;
        private final int[] subscriptions;
        private final int filter;
        private final int selectedTab;
        private final int headerResId;
        private final int layoutResId;
        private final int childLayoutResId;
        private final int childEntryLayoutResId;
        private final String onClickId;
        private final String[][] tabs;
        private final Bundle extra;
        /**
         * Milliseconds, or null when the block has no ttl= line.
         */
        private final Long ttl;

        private final int gridNumberPhone;
        private final int gridNumberPhablet;
        private final int gridNumberPhabletLandscape;
        private final int gridNumberTablet;
        private final int gridNumberTabletLandscape;


        /**
         * Only the id line is required, and without it IllegalArgumentException is thrown. Class
         * names are loaded with Class.forName, so an unknown name throws ClassNotFoundException.
         * The casts are unchecked, so a loaded class of another type is not rejected here.
         */
        @SuppressWarnings("unchecked")
        Content(String rawContent) throws ClassNotFoundException {
            Matcher matcher = Constants.ID_PATTERN.matcher(rawContent);
            if (!matcher.find()) {
                throw new IllegalArgumentException("Invalid content id for field:" + rawContent);
            }
            id = matcher.group(1);

            matcher = TITLE_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                title = matcher.group(1);
            } else {
                title = null;
            }


            matcher = FRAGMENT_CLASS_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                fragmentClass = (Class<? extends Fragment>) Class.forName(matcher.group(1));
            } else {
                fragmentClass = DEFAULT_CONTROLLER_CLASS;
            }

            matcher = CHILD_FRAGMENT_CLASS_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                childFragmentClass = (Class<? extends Fragment>) Class.forName(matcher.group(1));
            } else {
                childFragmentClass = null;
            }

            matcher = ADAPTER_FRAGMENT_CLASS_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                adapterClass = (Class<? extends ListContentAdapter>) Class.forName(matcher.group(1));
            } else {
                adapterClass = null;
            }

            matcher = DETAIL_ID.matcher(rawContent);
            if (matcher.find()) {
                detailId = matcher.group(1);
            } else {
                detailId = null;
            }

            matcher = REQUEST_CLASS_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                requestClass = (Class<? extends ContentRequest>) Class.forName(matcher.group(1));
            } else {
                requestClass = null;
            }

            // The pattern admits only digits, but a value above Integer.MAX_VALUE still throws
            // NumberFormatException.
            matcher = LIMIT_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                limit = Integer.valueOf(matcher.group(1));
            } else {
                limit = NOT_PAGINATED;
            }

            matcher = SUBSCRIPTION_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                final String[] subscriptionNames = matcher.group(1).split(",");
                subscriptions = new int[subscriptionNames.length];
                for (int i = 0; i < subscriptionNames.length; ++i) {
                    subscriptions[i] = getResourceIdFromString(subscriptionNames[i], "string");
                }
            } else {
                subscriptions = null;
            }

            // The -1 default, like an unresolved name's 0, is never above 0, so needsInterstitial
            // stays false for this content.
            matcher = FILTER_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                filter = getResourceIdFromString(matcher.group(1), "string");
            } else {
                filter = -1;
            }

            matcher = SELECTED_TAB_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                selectedTab = getResourceIdFromString(matcher.group(1), "string");
            } else {
                selectedTab = 0;
            }

            matcher = HEADER_RES_ID_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                headerResId = getResourceIdFromString(matcher.group(1), "layout");
            } else {
                headerResId = -1;
            }

            matcher = LAYOUT_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                layoutResId = getResourceIdFromString(matcher.group(1), "layout");
            } else {
                layoutResId = DEFAULT_LAYOUT_RES_ID;
            }

            matcher = CHILD_LAYOUT_RES_ID_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                childLayoutResId = getResourceIdFromString(matcher.group(1), "layout");
            } else {
                childLayoutResId = DEFAULT_CHILD_LAYOUT_RES_ID;
            }

            matcher = CHILD_ENTRY_LAYOUT_RES_ID_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                childEntryLayoutResId = getResourceIdFromString(matcher.group(1), "layout");
            } else {
                childEntryLayoutResId = -1;
            }

            matcher = ON_CLICK_ID_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                onClickId = matcher.group(1);
            } else {
                onClickId = null;
            }

            matcher = TABS_PATTERN.matcher(rawContent);
            if (matcher.find()) {
               // Example: "tabs=a,b,c;d,e" gives {{"a","b","c"},{"d","e"}}. As with category
               // content, the three-element rows are replaced by split's arrays, so each row's
               // length follows the text.
               final String[] rawContents = matcher.group(1).split(";");
               tabs = new String[rawContents.length][3];
               for (int i = 0; i < rawContents.length; ++i) {
                   tabs[i] = rawContents[i].split(",");
               }
            } else {
                tabs = null;
            }

            // Extras are ';'-separated entries of the form key,Type:value
            matcher = EXTRA_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                // Each entry becomes keyAndValue = {key, "Type:value"}. The key is a string resource
                // name whose text is used as the Bundle key. For example, "k,Integer:3" puts the int
                // 3 under the text of string resource k. An entry without ',' or ':' throws
                // ArrayIndexOutOfBoundsException.
                final String[] extras = matcher.group(1).split(";");
                // Sized to the number of entries, which is also the maximum number of keys put
                // below.
                extra = new Bundle(extras.length);
                for (String entry : extras) {
                    String[] keyAndValue = entry.split(",");
                    String[] typeAndValue = keyAndValue[1].split(":");
                    putInBundle(getStringResourcefromResId(keyAndValue[0]), typeAndValue[0], typeAndValue[1], extra);
                }
            } else {
                // With no extra line the Bundle is empty, so getExtra never returns null.
                extra = new Bundle();
            }

            matcher = TTL_PATTERN.matcher(rawContent);
            if (matcher.find()) {
                // Example: "ttl=2h" gives 2 * Constants.HOUR_IN_MS. Only the unit's first
                // character is passed to getTimeMultiplier.
                long ttlValue = Long.valueOf(matcher.group(1));
                ttl = ttlValue * getTimeMultiplier(matcher.group(2).charAt(0));

            } else {
                ttl = null;
            }

            // Each grid count defaults to 1 when its key is absent.
            matcher = GRID_NUMBER_PHONE.matcher(rawContent);
            if(matcher.find()) {
                gridNumberPhone = Integer.valueOf(matcher.group(1));
            } else {
                gridNumberPhone = 1;
            }

            matcher = GRID_NUMBER_PHABLET.matcher(rawContent);
            if(matcher.find()) {
                gridNumberPhablet = Integer.valueOf(matcher.group(1));
            } else {
                gridNumberPhablet = 1;
            }

            matcher = GRID_NUMBER_PHABLET_LAND.matcher(rawContent);
            if(matcher.find()) {
                gridNumberPhabletLandscape = Integer.valueOf(matcher.group(1));
            } else {
                gridNumberPhabletLandscape = 1;
            }

            matcher = GRID_NUMBER_TABLET.matcher(rawContent);
            if(matcher.find()) {
                gridNumberTablet = Integer.valueOf(matcher.group(1));
            } else {
                gridNumberTablet = 1;
            }

            matcher = GRID_NUMBER_TABLET_LAND.matcher(rawContent);
            if(matcher.find()) {
                gridNumberTabletLandscape = Integer.valueOf(matcher.group(1));
            } else {
                gridNumberTabletLandscape = 1;
            }

        }

        /**
         * Linear search over the parallel key and value arrays. Every first letter TTL_PATTERN
         * admits is in the key table, so the -1 fallback is not reached from the constructor. The
         * assert guards that case only when assertions are enabled.
         */
        private static long getTimeMultiplier(final char key) {
            long multiplier = -1;
            for (int i = 0; i < timeMultiplierKeys.length; ++i) {
                if (key == timeMultiplierKeys[i]) {
                    multiplier = timeMultiplierValues[i];
                    break;
                }
            }
            assert multiplier >= 0;
            return multiplier;
        }

        /**
         * Dispatches on the type name. Boolean, Integer, Long and String store the parsed value,
         * while ColorRes and DrawableRes store the resource id of the named color or drawable. Any
         * other type name adds nothing and raises no error. Boolean.valueOf gives false for any
         * text other than "true", ignoring case, and Integer or Long data that isn't numeric
         * throws NumberFormatException.
         */
        private static void putInBundle(
                final String key,
                final String type,
                final String data,
                final Bundle bundle) {
            if (type.equals(Boolean.class.getSimpleName())) {
                bundle.putBoolean(key, Boolean.valueOf(data));
            } else if (type.equals(Integer.class.getSimpleName())) {
                bundle.putInt(key, Integer.valueOf(data));
            } else if (type.equals(Long.class.getSimpleName())) {
                bundle.putLong(key, Long.valueOf(data));
            } else if (type.equals(String.class.getSimpleName())) {
                bundle.putString(key, data);
            } else if (type.equals("ColorRes")) {
                final int colorRes = getResourceIdFromString(data, "color");
                bundle.putInt(key, colorRes);
            } else if (type.equals("DrawableRes")) {
                final int drawableRes = getResourceIdFromString(data, "drawable");
                bundle.putInt(key, drawableRes);
            }
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public Class<? extends Fragment> getChildFragmentClass() {
            return childFragmentClass;
        }

        public Class<? extends ListContentAdapter> getAdapterClass() {
            return adapterClass;
        }

        public String getDetailId() {
            return detailId;
        }

        public Class<? extends ContentRequest> getRequestClass() {
            return requestClass;
        }

        public int getLimit() {
            return limit;
        }

        public int getHeaderResId() {
            return headerResId;
        }

        public int getChildEntryLayoutResId() {
            return childEntryLayoutResId;
        }

        public int getChildLayoutResId() {
            return childLayoutResId;
        }

        public int getLayoutResId() {
            return layoutResId;
        }

        public int[] getSubscriptions() {
            return subscriptions;
        }

        public int getFilter() {
            return filter;
        }

        public int getSelectedTab() {
            return selectedTab;
        }

        public String[][] getTabs() {
            return tabs;
        }

        public String getOnClickId() {
            return onClickId;
        }

        public Bundle getExtra() {
            return extra;
        }

        public Long getTTL() {
            return ttl;
        }

        public int getGridNumberPhone() {
            return gridNumberPhone;
        }

        public int getGridNumberPhablet() {
            return gridNumberPhablet;
        }

        public int getGridNumberPhabletLandscape() {
            return gridNumberPhabletLandscape;
        }

        public int getGridNumberTablet() {
            return gridNumberTablet;
        }

        public int getGridNumberTabletLandscape() {
            return gridNumberTabletLandscape;
        }

        /**
         * Reads the whole content resource on each call. Lines are skipped until one equals "::"
         * followed by id, and from there lines are collected until the next line matching
         * Constants.ID_PATTERN; that block is parsed. If the block is last in the file, the loop
         * ends and the block is parsed after it. If id never appears, the builder stays empty and
         * Content("") throws IllegalArgumentException, which is logged and rethrown.
         */
        public static Content fromId(final String id) throws ClassNotFoundException, IOException {
            InputStream inputStream = CinemaApp.getAppResources().openRawResource(CONTENT_ID);
            final BufferedReader scanner = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            StringBuilder categoryBuilder = new StringBuilder();
            boolean notLoaded = true;
            Content content = null;

            while ((line = scanner.readLine()) != null) {
                // Once the start line is seen, notLoaded latches to false, so every later line is
                // processed whatever it contains.
                if (!notLoaded || line.equals("::" + id)) {
                    notLoaded = false;
                }
                if (notLoaded) {
                    continue;
                }
                Matcher matcher = Constants.ID_PATTERN.matcher(line);
                // The builder is still empty when the starting line is checked, so that line is
                // appended instead of ending the block; only a later id line ends it.
                if (categoryBuilder.length() > 0 && matcher.find()) {
                    scanner.close();
                    content = new Content(categoryBuilder.toString());
                    return content;
                }
                categoryBuilder.append(line).append("\n");
            }
            scanner.close();

            try {
                content = new Content(categoryBuilder.toString());
            } catch (IllegalArgumentException ex) {
                Log.e("Cinema", "Failed at loading id :" + id);
                throw ex;
            }

            return content;
        }
    }
}
