/*
 * Base for tabbed detail screens with a parallax header, placing the tab indicator below the
 * header and making subclasses supply the titles.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import android.widget.RelativeLayout;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.ParallaxTabsViewPagerFragment;

public abstract class DetailViewPagerFragment
        extends ParallaxTabsViewPagerFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the indicator position and titles on each resume, as they may have changed
        // while the screen was away.
        notifyIndicatorScrolled();
        setTitles();
    }

    @Override
    protected RelativeLayout.LayoutParams getIndicatorScrollerParams(int idHeight) {
        RelativeLayout.LayoutParams params = super.getIndicatorScrollerParams(idHeight);
        params.addRule(RelativeLayout.BELOW, R.id.header);
        return params;

    }

    @Override
    protected void initHeaderLayout() {
        super.initHeaderLayout();

        // Recomputes the indicator height once the header layout is in place.
        updateIndicatorScrollerHeight();
    }

    @Override
    public int getSpecialPaddingModifier() {
        // The negative indicator height is returned as the padding modifier, for example a 48 dp
        // indicator gives about minus 48 dp in pixels.
        float indicatorHeight = getResources().getDimension(R.dimen.tab_indicator_height);

        return (int) -indicatorHeight;
    }

    protected abstract void setTitles();

}
