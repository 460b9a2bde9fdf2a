// Stand-in: small replacement of the support library's compat activity, written from the callers.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

/**
 * A fragment activity whose action bar is a {@link Toolbar} from its layout. The options menu it
 * hands to fragments answers the support menu-item calls, so action providers named in menu files
 * reach their callers.
 */
public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;
    private MenuInflater mMenuInflater;

    /** The action bar set by {@link #setSupportActionBar}, or the window's own; null when there is none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar frameworkBar = getActionBar();
        if (frameworkBar == null) {
            return null;
        }
        if (mSupportActionBar == null || !mSupportActionBar.wraps(frameworkBar)) {
            mSupportActionBar = new ActionBar(frameworkBar);
        }
        return mSupportActionBar;
    }

    /** The toolbar becomes this activity's action bar: title, logo, home-as-up and the options menu. */
    public void setSupportActionBar(Toolbar toolbar) {
        // Framework setActionBar needs API 21; AppCompat's own setSupportActionBar also works on
        // older releases.
        setActionBar(toolbar);
        mSupportActionBar = null;
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** Called when home-as-up is tapped and the options menu did not handle it; goes to the parent activity. */
    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }

    @Override
    public MenuInflater getMenuInflater() {
        if (mMenuInflater == null) {
            mMenuInflater = new SupportMenuInflater(this);
        }
        return mMenuInflater;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId,
                featureId == Window.FEATURE_OPTIONS_PANEL ? SupportMenus.wrap(menu) : menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return super.onPreparePanel(featureId, view,
                featureId == Window.FEATURE_OPTIONS_PANEL ? SupportMenus.wrap(menu) : menu);
    }
}
