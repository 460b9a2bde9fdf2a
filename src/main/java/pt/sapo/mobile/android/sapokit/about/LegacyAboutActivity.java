package pt.sapo.mobile.android.sapokit.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import pt.sapo.mobile.android.sapokit.about.interfaces.AboutFragmentInterface;

/**
 * The About page as an activity of its own, opened by the About menu item. Its settings come from
 * the intent extras named in {@link AboutCommons}; the page load shows the window's progress
 * indicator.
 */
public class LegacyAboutActivity extends Activity implements AboutFragmentInterface {

	private AboutCommons	aboutCommons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main_about);

		// This comes after setContentView, because AboutCommons looks up its views in the
		// activity.
		aboutCommons = new AboutCommons(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return aboutCommons.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Back handling is left wholly to AboutCommons; super is not called here.
		aboutCommons.onBackPressed();
	}

	@Override
	public void startLoading() {
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void stopLoading() {
		setProgressBarIndeterminateVisibility(false);
	}
}
