// Stand-in: small replacement of the support library's share action provider, written from the callers.
package android.support.v7.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.List;

/**
 * Shares through the activities that accept the share intent: its menu item opens a sub-menu of
 * them, built when the item is selected, and picking one starts it with the intent.
 */
public class ShareActionProvider extends ActionProvider {

    private Intent mShareIntent;

    public ShareActionProvider(Context context) {
        super(context);
    }

    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
    }

    /** No view of its own: the item shows as a plain menu item. */
    @Override
    public View onCreateActionView() {
        // Support ShareActionProvider returns a chooser view and ranks targets by share history;
        // this stub does neither.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        if (mShareIntent == null) {
            return;
        }
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(mShareIntent, 0);
        for (int i = 0; i < targets.size(); i++) {
            ResolveInfo target = targets.get(i);
            final Intent targetIntent = new Intent(mShareIntent);
            targetIntent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            subMenu.add(0, i, i, target.loadLabel(packageManager))
                    .setIcon(target.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            getContext().startActivity(targetIntent);
                            return true;
                        }
                    });
        }
    }
}
