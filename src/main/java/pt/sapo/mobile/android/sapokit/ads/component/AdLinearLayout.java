/*
 * Holds the ad display options for a LinearLayout, read once from its XML attributes when the view
 * is inflated. The setters then let code override the same values at runtime. The getters return
 * the current fields and do not look at the XML again.
 */
package pt.sapo.mobile.android.sapokit.ads.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import pt.sapo.mobile.android.sapokit.ads.R;

public class AdLinearLayout extends LinearLayout {

	/**
	 * Used when the temporal_value_in_seconds attribute is absent, so a layout with no such
	 * attribute reports 5.
	 */
	private static final int TIME_IN_SECONDS_FOR_BANNER_VISIBILITY = 5;
	private boolean transparentFlag;
	private boolean temporalFlag;
	private boolean clickableFlag;
	private boolean hideableFlag;
	private boolean allowBackground;
	private boolean allowOpenBrowser;
	private String parentalControl;
	private int temporalValueInSeconds;
	
	public AdLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Every boolean defaults to false except allowOpenBrowser, which defaults to true, and
		// parentalControl is null when the attribute is not set.
		TypedArray customAttributes = context.obtainStyledAttributes(attrs, R.styleable.AdLinearLayout);
		this.transparentFlag = customAttributes.getBoolean(R.styleable.AdLinearLayout_transparent, false);
		this.temporalFlag = customAttributes.getBoolean(R.styleable.AdLinearLayout_temporal, false);
		this.clickableFlag = customAttributes.getBoolean(R.styleable.AdLinearLayout_clickable, false);
		this.hideableFlag = customAttributes.getBoolean(R.styleable.AdLinearLayout_hideable, false);
		this.allowBackground = customAttributes.getBoolean(R.styleable.AdLinearLayout_allow_background, false);
		this.allowOpenBrowser = customAttributes.getBoolean(R.styleable.AdLinearLayout_allow_open_browser, true);
		this.parentalControl = customAttributes.getString(R.styleable.AdLinearLayout_parental_control);
        this.temporalValueInSeconds = customAttributes.getInteger(R.styleable.AdLinearLayout_temporal_value_in_seconds, TIME_IN_SECONDS_FOR_BANNER_VISIBILITY);
		// The TypedArray must be recycled after reading; the values have already been copied into
		// fields, so nothing reads it afterwards.
		customAttributes.recycle();
	}
	
	public boolean isTransparent() {
		return transparentFlag;
	}
	
	public boolean isTemporal() {
		return temporalFlag;
	}
	
	/**
	 * Returns the ad attribute rather than the View's own clickable state, so View.setClickable
	 * does not change what this reports; only setClickableFlag does.
	 */
	@Override
	public boolean isClickable() {
		return clickableFlag;
	}
	
	public boolean isHideableFlag() {
		return hideableFlag;
	}
	
	public String getParentalControl() {
		return parentalControl;
	}
	
	public boolean allowBackground() {
	    return allowBackground;
	}
	
	public int getTemporalValueInSeconds() {
	    return temporalValueInSeconds;
	}
	
	public boolean allowOpenBrowser() {
	    return allowOpenBrowser;
	}
	
	public void setTransparentFlag(boolean transparentFlag) {
	    this.transparentFlag = transparentFlag;
	}
	
	public void setTemporalFlag(boolean temporalFlag) {
	    this.temporalFlag = temporalFlag;
	}
	
	public void setClickableFlag(boolean clickableFlag) {
	    this.clickableFlag = clickableFlag;
	}
	
	public void setHideableFlag(boolean hideableFlag) {
	    this.hideableFlag = hideableFlag;
	}
	
	public void setAllowBackground(boolean allowBackground) {
	    this.allowBackground = allowBackground;
	}
	
	public void setTemporalValueInSeconds(int temporalValueInSeconds) {
	    this.temporalValueInSeconds = temporalValueInSeconds;
	}
	
	public void setAllowOpenBrowser(boolean allowOpenBrowser) {
	    this.allowOpenBrowser = allowOpenBrowser;
	}
	
	public void setParentalControl(String parentalControl) {
	    this.parentalControl = parentalControl;
	}
}
