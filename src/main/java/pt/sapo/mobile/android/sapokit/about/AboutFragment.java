package pt.sapo.mobile.android.sapokit.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the About page inside the hosting activity, which must implement
 * {@link pt.sapo.mobile.android.sapokit.about.interfaces.AboutFragmentInterface}. The fragment's
 * arguments are the settings {@link AboutCommons} reads as intent extras (menu flags, tablet flag,
 * analytics).
 */
public class AboutFragment extends Fragment {

	private AboutCommons	aboutCommons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// AboutCommons reads its settings from the activity's intent and finds the WebView in the
		// activity, so it is created once this fragment's view is attached. The arguments are
		// handed over as the extras of a copy of the intent; the host keeps its own intent.
		Activity activity = getActivity();
		Intent hostIntent = activity.getIntent();
		Intent aboutIntent = new Intent(hostIntent);
		// Arguments override host extras that have the same name.
		if (getArguments() != null) {
			aboutIntent.putExtras(getArguments());
		}
		// The device is measured only when neither the host intent nor the arguments set the flag.
		if (!aboutIntent.hasExtra(AboutCommons.EXTRA_IS_TABLET)) {
			aboutIntent.putExtra(AboutCommons.EXTRA_IS_TABLET, AboutCommons.isTabletDevice(activity));
		}

		activity.setIntent(aboutIntent);
		// The finally block restores the host's intent even if AboutCommons throws, so getIntent
		// never stays pointing at the copy.
		try {
			aboutCommons = new AboutCommons(activity);
		} finally {
			activity.setIntent(hostIntent);
		}
	}

	@Override
	public void onDestroyView() {
		// aboutCommons is null when onActivityCreated did not run or its constructor threw.
		if (aboutCommons != null) {
			aboutCommons.clearWebView();
			aboutCommons = null;
		}
		super.onDestroyView();
	}
}
