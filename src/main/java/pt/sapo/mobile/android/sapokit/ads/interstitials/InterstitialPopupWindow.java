package pt.sapo.mobile.android.sapokit.ads.interstitials;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import pt.sapo.mobile.android.sapokit.ads.R;

/**
 * A full screen popup holding the interstitial layout (ad_interstitial_popup): AdCache.showPopUpAd
 * puts the ad in its container and shows it. The popup takes the focus, so the back key
 * dismisses it.
 */
public class InterstitialPopupWindow extends PopupWindow {

	public InterstitialPopupWindow(Context context) {
		// true makes the popup focusable. The layout is inflated without a parent, and its size
		// comes from the MATCH_PARENT dimensions given here.
		super(LayoutInflater.from(context).inflate(R.layout.ad_interstitial_popup, null), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// A background lets the popup handle the back key
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * @return the inflated interstitial layout
	 */
	public View getRoot() {
		return getContentView();
	}

	/**
	 * Shows the popup over the window of the given view.
	 */
	public void showPopUpWindow(View anchor) {
		// The anchor only provides the window the popup is shown over. It is centred with no
		// offset.
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
