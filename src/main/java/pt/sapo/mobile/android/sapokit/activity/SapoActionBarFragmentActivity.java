package pt.sapo.mobile.android.sapokit.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Extensao da ActionBarActivity que aplica logica associada a suporte do mecanismo Ad Banner.
 */
public class SapoActionBarFragmentActivity extends ActionBarActivity {
	
	private ActivityDelegator activityDelegator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityDelegator = new ActivityDelegator();
		activityDelegator.onCreate(savedInstanceState, this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityDelegator.onResume();
	}

	@Override
	protected void onStop() {
		// Unregisters the ad observer before the superclass stop. SapoAppCompatActivity does this
		// in the opposite order.
		activityDelegator.onStop();
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Calls super first, so the event is delivered before any banner hiding; the super result
		// is returned.
		return activityDelegator.dispatchKeyEvent(event, super.dispatchKeyEvent(event));
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return activityDelegator.dispatchTrackballEvent(ev, super.dispatchTrackballEvent(ev));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return activityDelegator.dispatchTouchEvent(ev, super.dispatchTouchEvent(ev));
	}

	/**
	 * Obter e lancar novo Ad Banner.
	 */
	public void launchAdBanner() {
		// Only acts for IAdBannerManageable activities; otherwise it logs an error.
		activityDelegator.launchAdBanner();
	}

	/**
	 * Controlar a rotacao dos adbanners
	 * 
	 * @param incValue valor a incrementar por cada chamada ao metodo
	 */
	public void incrementCoversCount(int incValue) {
		// Does nothing when the ad configuration could not be loaded.
		activityDelegator.incrementCoversCountSapoActivity(incValue);
	}
}
