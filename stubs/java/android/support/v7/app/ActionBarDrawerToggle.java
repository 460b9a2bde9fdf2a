// Stand-in: small replacement of the support library's drawer toggle, written from the callers.
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Ties a drawer to a toolbar's navigation button. While the drawer indicator is enabled the button
 * shows a three-bar icon that turns into an arrow as the drawer opens, and a tap opens or closes
 * the drawer; while it is disabled the button shows the home-as-up indicator and a tap goes to the
 * toolbar navigation click listener.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private final DrawerArrowDrawable mSlider;
    private Drawable mHomeAsUpIndicator;
    private boolean mHasCustomUpIndicator;
    private boolean mDrawerIndicatorEnabled = true;
    private View.OnClickListener mToolbarNavigationClickListener;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        mSlider = new DrawerArrowDrawable(toolbar.getContext());
        mHomeAsUpIndicator = getThemeUpIndicator();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerIndicatorEnabled) {
                    toggle();
                } else if (mToolbarNavigationClickListener != null) {
                    mToolbarNavigationClickListener.onClick(v);
                }
            }
        });
    }

    /** Brings the indicator in line with the drawer's state; call after the drawer was restored. */
    public void syncState() {
        boolean open = mDrawerLayout.isDrawerOpen(GravityCompat.START);
        mSlider.setPosition(open ? 1 : 0);
        if (mDrawerIndicatorEnabled) {
            setNavigationIndicator(mSlider, open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        if (enable != mDrawerIndicatorEnabled) {
            if (enable) {
                setNavigationIndicator(mSlider, mDrawerLayout.isDrawerOpen(GravityCompat.START)
                        ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
            } else {
                setNavigationIndicator(mHomeAsUpIndicator, 0);
            }
            mDrawerIndicatorEnabled = enable;
        }
    }

    /** The icon shown while the drawer indicator is disabled; null brings back the theme's. */
    public void setHomeAsUpIndicator(Drawable indicator) {
        if (indicator == null) {
            mHomeAsUpIndicator = getThemeUpIndicator();
            mHasCustomUpIndicator = false;
        } else {
            mHomeAsUpIndicator = indicator;
            mHasCustomUpIndicator = true;
        }
        if (!mDrawerIndicatorEnabled) {
            setNavigationIndicator(mHomeAsUpIndicator, 0);
        }
    }

    /** Called when the navigation button is tapped while the drawer indicator is disabled. */
    public void setToolbarNavigationClickListener(View.OnClickListener onToolbarNavigationClickListener) {
        mToolbarNavigationClickListener = onToolbarNavigationClickListener;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!mHasCustomUpIndicator) {
            mHomeAsUpIndicator = getThemeUpIndicator();
        }
        syncState();
    }

    /** Home opens or closes the drawer while the drawer indicator is enabled; returns whether it did. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && mDrawerIndicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        mSlider.setPosition(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mSlider.setPosition(1);
        if (mDrawerIndicatorEnabled) {
            mToolbar.setNavigationContentDescription(mCloseDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mSlider.setPosition(0);
        if (mDrawerIndicatorEnabled) {
            mToolbar.setNavigationContentDescription(mOpenDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * This ignores drawer lock modes. The support library does not open a drawer locked closed,
     * nor close one locked open.
     */
    private void toggle() {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void setNavigationIndicator(Drawable indicator, int contentDescRes) {
        mToolbar.setNavigationIcon(indicator);
        mToolbar.setNavigationContentDescription(contentDescRes);
    }

    private Drawable getThemeUpIndicator() {
        TypedArray a = mToolbar.getContext().obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        Drawable indicator = a.getDrawable(0);
        a.recycle();
        return indicator;
    }

    /** Three bars at position 0; at 1 the outer bars meet the middle one's left end as an arrow. */
    private static class DrawerArrowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;
        private final float mBarLength;
        private final float mBarSpacing;
        private float mPosition;

        DrawerArrowDrawable(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            mSize = Math.round(24 * density);
            mBarLength = 18 * density;
            mBarSpacing = 5 * density;
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlNormal});
            mPaint.setColor(a.getColor(0, Color.WHITE));
            a.recycle();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
        }

        void setPosition(float position) {
            if (position != mPosition) {
                mPosition = position;
                invalidateSelf();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float centerX = bounds.exactCenterX();
            float centerY = bounds.exactCenterY();
            float half = mBarLength / 2;
            canvas.drawLine(centerX - half, centerY, centerX + half, centerY, mPaint);
            for (int side = -1; side <= 1; side += 2) {
                float startY = centerY + side * mBarSpacing * (1 - mPosition);
                float endX = centerX + half - half * mPosition;
                float endY = centerY + side * (mBarSpacing + (half - mBarSpacing) * mPosition);
                canvas.drawLine(centerX - half, startY, endX, endY, mPaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
