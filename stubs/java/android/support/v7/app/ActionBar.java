// Stand-in: small replacement of the support library's action bar, written from the callers.
package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The support action bar as the callers use it, carried out by the activity's framework action
 * bar (for a toolbar set with setSupportActionBar: show and hide change the toolbar's visibility).
 */
public class ActionBar {

    private final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    boolean wraps(android.app.ActionBar bar) {
        return mBar == bar;
    }

    public void show() {
        mBar.show();
    }

    public void hide() {
        mBar.hide();
    }

    public boolean isShowing() {
        return mBar.isShowing();
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mBar.setBackgroundDrawable(drawable);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mBar.setDisplayShowTitleEnabled(showTitle);
    }

    /** A context themed for views shown in the action bar. */
    public Context getThemedContext() {
        return mBar.getThemedContext();
    }
}
