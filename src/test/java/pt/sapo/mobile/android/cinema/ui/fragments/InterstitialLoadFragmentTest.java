/*
 * Opens category 2 from the drawer, keeps the pager's current adapter, and adds an
 * InterstitialLoadFragment, with arguments carrying competition id 42, to the tabs fragment's
 * child manager without a container. A reload of the category is detected as the pager getting a
 * different adapter object. After each of two loads, the second started through
 * refreshContent(true), the TTL rows whose ContentURL is "42" are read through the app's DAO
 * session.
 */
package pt.sapo.mobile.android.cinema.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.db.src_gen.TTL;
import pt.sapo.mobile.android.cinema.db.src_gen.TTLDao;
import pt.sapo.mobile.android.cinema.ui.Lists;
import pt.sapo.mobile.android.cinema.ui.MainFragmentActivity;
import pt.sapo.mobile.android.cinema.ui.Screens;

/**
 * An interstitial load page added to the running tabs screen loads its content; on success it
 * stores the time of the load for its competition id and reloads the active category in its parent
 * pager. A second load updates that row instead of adding another.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialLoadFragmentTest extends WithStandIns {

	@Test
	public void successStoresTheLoadAndReloadsTheCategory() throws Exception {
		CinemaApp.setActiveLocationChoices("11,");
		MainFragmentActivity activity = Screens.launch();
		Lists.openFromDrawer(activity, 2);
		Fragment tabs = Screens.content(activity);
		final ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.pager);
		// Kept by reference: a reload is detected by identity, so any new adapter object counts as
		// the category rebuilt.
		final PagerAdapter shown = pager.getAdapter();

		InterstitialLoadFragment interstitial = new InterstitialLoadFragment();
		Bundle args = new Bundle();
		args.putString("tabTitle", "Mais Vistos");
		// The competition id's key is read from string resources, so the fragment is expected to
		// look it up under the same key.
		args.putLong(activity.getString(R.string.competition_id), 42L);
		args.putBoolean("is_main_content", true);
		interstitial.setArguments(args);
		// Gives the fragment the content with id "top" before the add below starts its lifecycle.
		interstitial.init(Category.Content.fromId("top"));
		// Added by tag with no container, so it runs its load without a view placed in the layout.
		tabs.getChildFragmentManager().beginTransaction().add(interstitial, "interstitial").commit();

		Screens.await("the category to reload", () -> pager.getAdapter() != shown);
		List<TTL> rows = rows();
		assertEquals(1, rows.size());
		assertEquals("TTL", rows.get(0).getContentType());
		// Kept to compare with the time stored by the second load.
		long first = rows.get(0).getContentLastUpdated();

		final PagerAdapter reloaded = pager.getAdapter();
		// The second load must report true and, like the first, rebuild the pager.
		assertTrue(interstitial.refreshContent(true));
		Screens.await("the second reload", () -> pager.getAdapter() != reloaded);
		// Still one row, now with a later time: the load updates the row for 42 instead of adding
		// a second one.
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).getContentLastUpdated() > first);
	}

	private static List<TTL> rows() {
		// The competition id is stored as text in ContentURL, so 42 is matched as "42".
		return CinemaApp.getDaoSession().getTTLDao().queryBuilder().where(TTLDao.Properties.ContentURL.eq("42")).list();
	}
}
