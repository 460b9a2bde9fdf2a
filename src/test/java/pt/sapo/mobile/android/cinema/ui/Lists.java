package pt.sapo.mobile.android.cinema.ui;

import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.navigation.MenuFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.views.ListContentFragment;

/**
 * Reads the list screens in tests: opens a category from its drawer row and gives the rows a list
 * shows (movie titles, theater names) in list order.
 */
public final class Lists {

	private Lists() {
	}

	/** Taps the category's row in the drawer, as a user does. */
	public static void openFromDrawer(MainFragmentActivity activity, int categoryIndex) {
		MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		ListView rows = (ListView) menu.getView().findViewById(android.R.id.list);
		Screens.slideDrawer(activity, true);
		// The fresh row from the adapter is clicked directly, so the category changes only through
		// the row's own click handler.
		rows.getAdapter().getView(categoryIndex, null, rows).performClick();
		// Drawing frames lets the drawer close and the category's fragment come in before the
		// caller reads the screen.
		Screens.frames(activity);
	}

	/** The list fragment a list controller shows. */
	public static ListContentFragment list(Fragment controller) {
		return ((ListContentControllerFragment) controller).getViewFragment();
	}

	/** The rows of the controller's list: movie titles or theater names. */
	public static List<String> rows(Fragment controller) {
		List<String> rows = new ArrayList<String>();
		ListContentFragment list = list(controller);
		// Before the list fragment exists the result is empty, so await loops keep polling instead
		// of failing.
		if (list == null) {
			return rows;
		}
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) list.getAdapter();
		// Only the first getSize() adapter items are read.
		for (int i = 0; i < list.getSize(); i++) {
			Object item = adapter.getItem(i);
			// Any item that is not a Movie is cast to Theater; an item of another type throws.
			rows.add(item instanceof Movie ? ((Movie) item).getAltTitle() : ((Theater) item).getName());
		}
		return rows;
	}
}
