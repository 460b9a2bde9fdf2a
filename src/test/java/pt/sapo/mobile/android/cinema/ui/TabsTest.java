package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.ViewPagerFragment;

/**
 * Tapping the tab already shown scrolls its list back to the top (on a small phone, where the
 * week's premieres fill more than the screen); the pager finds its pages and leaves no listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp")
public class TabsTest extends WithStandIns {

	@Test
	public void reselectingTabScrollsToTop() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		final MainFragmentActivity activity = Screens.launch();
		Lists.openFromDrawer(activity, 1);
		final Fragment pager = Screens.content(activity);
		ViewGroup strip = (ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.indicator)).getChildAt(0);
		// The page shown first is "ESTA SEMANA".
		final Fragment thisWeek = shownTab(pager);
		Screens.await("this week's premieres", () -> Lists.rows(thisWeek).size() == 2);
		ListView list = Lists.list(thisWeek).getListView();
		// The qualifiers give a 320dp-square screen, so two premieres and the header overflow it
		// and the selection scrolls the list.
		list.setSelection(list.getCount() - 1);
		Screens.frames(activity);
		// Without a real scroll, the check after the reselect would prove nothing.
		assertTrue(list.getFirstVisiblePosition() > 0);

		// "ESTA SEMANA" is the tab shown; tapping it again brings its list back to the top.
		strip.getChildAt(1).performClick();
		Screens.frames(activity);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	/**
	 * The premieres pager gives the position of its page, and takes its focus listener off the
	 * content frame when its view goes, so visits add none.
	 */
	@Test
	public void pagerFindsItsPageAndKeepsOneFocusListener() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		// A new process starts on the first category; the activity keeps it in static state.
		ReflectionHelpers.setStaticField(MainFragmentActivity.class, "activeCategoryIndex", 0);
		final MainFragmentActivity activity = Screens.launch();
		View frame = activity.findViewById(R.id.content_frame);
		// The home screen's listeners form the baseline.
		int home = focusListeners(frame);
		Lists.openFromDrawer(activity, 1);
		// Opening the premieres adds exactly one listener; leaving removes it, and a second visit
		// adds one again, not two.
		assertEquals(home + 1, focusListeners(frame));
		Lists.openFromDrawer(activity, 0);
		assertEquals(home, focusListeners(frame));
		Lists.openFromDrawer(activity, 1);
		assertEquals(home + 1, focusListeners(frame));

		// "ESTA SEMANA" is the page shown, at position 1.
		ViewPagerFragment pager = (ViewPagerFragment) Screens.content(activity);
		assertEquals(1, pager.getPosition(shownTab(pager)));
	}

	private static int focusListeners(View view) {
		// This reads the observer's private list by reflection; it is null until a listener has
		// ever been added.
		List<?> listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalFocusListeners");
		return listeners == null ? 0 : listeners.size();
	}

	private static Fragment shownTab(Fragment pager) {
		for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
			// The page shown is the one whose user-visible hint is set.
			if (tab != null && tab.getUserVisibleHint()) {
				return tab;
			}
		}
		return null;
	}
}
