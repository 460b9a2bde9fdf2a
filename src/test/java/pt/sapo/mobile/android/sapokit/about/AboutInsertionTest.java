/*
 * Declares an activity whose onCreateOptionsMenu adds nothing and carries AboutInjection with
 * enableAboutMenuItem set to false. The test builds it, calls the method on an empty RoboMenu and
 * inspects the item found under the kit's About id: its title comes from the application's string
 * resource, and its intent targets LegacyAboutActivity with EnableAboutMenuItem false. Because the
 * method body is empty, any item present was added by the annotation's processing.
 */
package pt.sapo.mobile.android.sapokit.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import pt.sapo.mobile.android.sapokit.annotation.AboutInjection;

/**
 * An activity's @AboutInjection onCreateOptionsMenu gets the About item, which opens the About
 * activity with the annotation's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutInsertionTest {

	public static class MenuActivity extends Activity {
		/**
		 * False is the opposite of the default passed to getBooleanExtra below, so the assert
		 * fails if the extra is missing.
		 */
		@AboutInjection(enableAboutMenuItem = false)
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return true;
		}
	}

	@Test
	public void annotatedOptionsMenuGetsTheAboutItem() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// A fresh menu, so the only item found afterwards comes from the call below.
		Menu menu = new RoboMenu(activity);

		activity.onCreateOptionsMenu(menu);

		MenuItem about = menu.findItem(R.id.sapokit_menu_item_about);
		assertNotNull(about);
		assertEquals(activity.getString(pt.sapo.mobile.android.cinema.R.string.sapokit_about_icon_title), about.getTitle().toString());
		Intent intent = about.getIntent();
		assertEquals(LegacyAboutActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(intent.getBooleanExtra("EnableAboutMenuItem", true));
	}
}
