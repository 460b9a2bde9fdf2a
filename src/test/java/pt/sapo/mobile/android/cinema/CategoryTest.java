package pt.sapo.mobile.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.ui.fragments.views.PremiereListViewFragment;

/**
 * A content block of the raw resource keeps its child fragment and its adapter apart.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Test
	public void childFragmentLineIsNoAdapter() throws Exception {
		// The block's child fragment line must not be read as its adapter too, so the adapter
		// stays null.
		Category.Content premieres = Category.Content.fromId("estreia");
		assertEquals(PremiereListViewFragment.class, premieres.getChildFragmentClass());
		assertNull(premieres.getAdapterClass());
	}
}
