/*
 * Each test puts a fragment into a bare FragmentActivity through add, which inits it with the
 * synopsis detail content and commits it to android.R.id.content. It then checks what the
 * fragment's message layout and progress views show. The second test clears the shadow
 * ConnectivityManager's active network before calling onRefresh, so the controller meets no
 * connection.
 */
package pt.sapo.mobile.android.cinema.ui.fragments.detail;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.Category;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.ui.Screens;
import pt.sapo.mobile.android.cinema.ui.fragments.controller.ListContentControllerFragment;

/**
 * The detail error page shows the empty-content message; the plain detail controller shows its
 * spinner and, on a pull without a connection, the no-network message with its retry button.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentsTest {

	@Test
	public void errorPageShowsTheEmptyContentMessage() throws Exception {
		// The error page needs no network or data: its message is shown as soon as add returns.
		ErrorFragment error = add(new ErrorFragment());

		View message = error.getView().findViewById(R.id.message_layout);
		assertTrue(message.isShown());
		// Index 1 is the second text in the layout's view order.
		assertEquals("Não existem conteúdos disponíveis.", Screens.texts(message).get(1));
	}

	@Test
	public void controllerPullWithoutConnectionOffersRetry() throws Exception {
		DetailControllerFragment controller = add(new DetailControllerFragment());
		// The spinner is the progress animator's first child; isShown is true only if it and every
		// parent are visible, so it must be the displayed child.
		View spinner = ((ViewAnimator) controller.getView().findViewById(R.id.progress)).getChildAt(0);
		View message = controller.getView().findViewById(R.id.message_layout);
		assertTrue(spinner.isShown());

		ConnectivityManager connectivity = (ConnectivityManager) controller.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Called directly, as a pull-to-refresh gesture would.
		controller.onRefresh();
		Screens.settle();
		assertTrue(message.isShown());
		assertEquals(asList("Sem ligação à Internet. Verifique a ligação e tente novamente.", "Tentar novamente"), Screens.texts(message));
		// The refresh state is cleared, so the pull indicator does not keep spinning behind the
		// retry message.
		assertFalse(controller.isRefreshing());
	}

	/**
	 * Bounded by ListContentControllerFragment because both tested fragments need init; the cast
	 * to Fragment is needed for the transaction.
	 */
	private static <F extends ListContentControllerFragment> F add(F fragment) throws Exception {
		// setup runs the activity through to resumed, so after settle the added fragment has its
		// view.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment.init(Category.Content.fromId("detail_movie_synopsis"));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commit();
		Screens.settle();
		return fragment;
	}
}
