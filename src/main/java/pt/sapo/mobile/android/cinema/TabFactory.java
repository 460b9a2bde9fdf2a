/*
 * Turns the tab metadata of a Category.Content into Tab objects, each pairing a title, an optional
 * icon and a Bundle of arguments with the content it shows. buildAndPopulateTabs saves the active
 * content's extras in a static Bundle shared by every Tab, then buildFromMeta creates one Tab per
 * metadata row. Tab.addPrivateArgs later merges that shared Bundle with the tab's own arguments,
 * so it uses whichever buildAndPopulateTabs call ran last.
 */
package pt.sapo.mobile.android.cinema;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabFactory {

    private static Bundle mCommonArgs;

    public static TabFactory.Tab[] buildFromMeta(Category.Content activeContent, Bundle args) throws IOException, ClassNotFoundException {
        final List<Tab> tabs = new ArrayList<>();
        final String[][] activeContentTabs = activeContent.getTabs();
        // Each row is {title, contentId}, with an optional third entry that names a drawable
        // resource.
        for (String[] activeContentTab : activeContentTabs) {
            // A copy for each tab, so putArg on one tab never changes args or another tab's
            // Bundle.
            Bundle privateArgs = new Bundle(args);
            String title = activeContentTab[0];
            final String contentId = activeContentTab[1];
            int iconResId = 0;
            if (activeContentTab.length > 2) {
                // getIdentifier returns 0 when no drawable has that name, the same value used when
                // the row has no icon entry.
                iconResId = CinemaApp.getAppResources().getIdentifier(
                        activeContentTab[2],
                        "drawable",
                        CinemaApp.getAppContext().getPackageName()
                );
            }

            Category.Content content = Category.Content.fromId(contentId);

            if (content.getExtra() != null) {
                // Extras of the tab's target content overwrite any args entry with the same key.
                privateArgs.putAll(content.getExtra());
            }
            tabs.add(new Tab(title, iconResId, privateArgs, content));
        }
        return tabs.toArray(new Tab[tabs.size()]);
    }

    public static boolean haveDependencies(Category category, Category.Content activeContent) throws ClassNotFoundException, IOException {
        return true;
    }

    public static TabFactory.Tab[] buildAndPopulateTabs(Context context, Category category, Category.Content activeContent) throws ClassNotFoundException, IOException {
        final List<Tab> tabs = new ArrayList<>();
        // Replaced on every call, so tabs built earlier then merge with the new common args in
        // addPrivateArgs.
        mCommonArgs = new Bundle();
        if (activeContent.getExtra() != null) {
            mCommonArgs.putAll(activeContent.getExtra());
        }

        activeContent.getSubscriptions();
        activeContent.getFilter();

        tabs.addAll(Arrays.asList(buildFromMeta(activeContent, mCommonArgs)));
        return tabs.toArray(new Tab[tabs.size()]);
    }

    public static class Tab {

        private final String title;
        private int titleIcon;
        private final Bundle privateArgs;
        private final Category.Content content;

        public Tab(final String title, final int titleIcon, final Bundle args, final Category.Content content) {
            // A null title is stored as "".
            this.title = title == null ? "" : title;
            this.titleIcon = titleIcon;
            this.privateArgs = args;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleIcon() {
            return titleIcon;
        }

        public Category.Content getContent() {
            return content;
        }

        public Bundle addPrivateArgs() {
            if (mCommonArgs == null) {
                mCommonArgs = new Bundle();
            }
            // Clones the shared Bundle so the merge below leaves mCommonArgs unchanged;
            // tab-specific values override shared ones with the same key.
            final Bundle finalArgs = (Bundle) mCommonArgs.clone();
            if (privateArgs != null) {
                finalArgs.putAll(privateArgs);
            }
            return finalArgs;
        }

        public Object getArg(String key) {
            return privateArgs.get(key);
        }

        public void putArg(String key, Object value) {
            Utils.putValueOnBundle(privateArgs, key, value);
        }

        public void putArgs(Bundle args) {
            privateArgs.putAll(args);
        }
    }
}
