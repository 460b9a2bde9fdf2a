/*
 * Launches the main screen with no stored districts and drives the district picker the way a user
 * would. The test checks the window flags and the locked drawer, then picks two rows and confirms.
 * Afterwards it checks the stored choice string, the home fragment and the drawer's new lock mode.
 */
package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.ui.fragments.views.DestaquesFragment;

/**
 * A first run asks for the districts, with "all" first; the choice is stored and the home
 * shows with the drawer unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends WithStandIns {

	@Test
	public void choosingDistrictsStoresThemAndShowsTheHome() throws Exception {
		final MainFragmentActivity activity = Screens.launch();
		assertTrue(Screens.content(activity) instanceof LocaleFragment);
		// the translucent status bar is added to the window's flags, which keep the window's layout flag
		int flags = activity.getWindow().getAttributes().flags;
		// The mask keeps only these two bits, so other window flags may be set freely, but both
		// bits must be on for the check to pass.
		assertEquals(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN));
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// While the picker shows, the left drawer cannot be opened by a swipe.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));

		ListView list = ((LocaleFragment) Screens.content(activity)).getListView();
		// The adapter builds row 0 directly, so the check does not depend on which rows the list
		// has laid out.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("Todos os distritos", first.getText().toString());

		// Clicking positions 11 and 13 stores "11,13,": each chosen position followed by a comma,
		// in click order.
		list.performItemClick(null, 11, 11);
		list.performItemClick(null, 13, 13);
		activity.findViewById(R.id.confirm).performClick();
		// The confirm click's switch to the home is checked only after the queued work has run.
		Screens.settle();

		assertEquals("11,13,", CinemaApp.getActiveLocationChoices());
		assertTrue(Screens.content(activity) instanceof DestaquesFragment);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
	}
}
