package pt.sapo.mobile.android.cinema.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.R;

/**
 * The error page, initialised with a list content and added to an activity, loads nothing and
 * shows the empty-content message in its status view.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorFragmentTest {

	@Test
	public void showsTheEmptyContentMessage() throws Exception {
		// A bare activity hosts the fragment, with none of the main screen around it.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ErrorFragment error = new ErrorFragment();
		error.init(Category.Content.fromId("estreia"));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, error).commit();
		// Runs the commit and the fragment's view creation.
		Screens.settle();

		View message = error.getView().findViewById(R.id.message_layout);
		assertTrue(message.isShown());
		// The message is the status view's second text.
		assertEquals("Não existem conteúdos disponíveis.", Screens.texts(message).get(1));
	}
}
