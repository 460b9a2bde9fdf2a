/*
 * Runs one long Robolectric test across the movie detail screen and back to the home screen. It
 * launches the main activity, opens the first home card, and checks the header, session rows,
 * share menu, cast screen and poster screen against values computed from CinemaData. The steps
 * must run in this order, because each one reuses the same activity and back presses lead from one
 * screen to the next. The helpers flatten a ListView's non-header rows into strings, build the
 * expected session rows, fake a mail app for the share intent and drain the recorded server
 * requests.
 */
package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.ui.adapters.SessionListAdapter;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.MovieDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.MovieSynopsisDetailFragment;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.PosterDetailFragment;
import standin.CinemaData;
import standin.CinemaData.Film;
import standin.CinemaData.Theater;
import standin.CinemaData.Version;
import standin.StandIns;

/**
 * The first box-office card of the home opens its movie (VP 131, with a VO 132): the header
 * and the theaters of both versions with this week's times are the stand-in's; share hands the
 * title to the chosen app, "ver mais" shows the cast and the poster screen loads the poster.
 * Offline, a card whose movie only the ranking stored still opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest extends WithStandIns {

	@Test
	public void movieShowsHeaderSessionsShareCastAndPoster() throws Exception {
		// Districts 11 and 13 must match the ids that expectedRows filters theaters by, or the
		// expected and shown rows would differ.
		CinemaApp.setActiveLocationChoices("11,13,");
		ZonedDateTime before = CinemaData.now();
		final MainFragmentActivity activity = Screens.launch();
		Screens.openFirstBoxOfficeMovie(activity);
		assertTrue(Screens.content(activity) instanceof MovieDetailFragment);
		final View detail = Screens.content(activity).getView();
		final ListView sessions = (ListView) detail.findViewById(android.R.id.list);
		// the loading footer counts as an empty row until the last version's theaters arrive
		Screens.await("the theaters of both versions", () -> rows(sessions).size() == 3 && !rows(sessions).contains("[]"));

		// Version 131 is the movie behind the first box-office card; its Film supplies the
		// expected titles, synopsis and release date.
		Film film = CinemaData.VERSIONS.get(131L).film;
		// The release date is derived from the start time's date, so it matches the date the
		// screen formatted as dd/MM/yyyy.
		String release = film.releaseDate(before.toLocalDate()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		assertEquals(asList(film.altTitle, film.title, "Realizador: Sarah Green", "Estreou a " + release,
				"Animação    M/4    85 minutos", film.synopsis),
				asList(Screens.text(detail, R.id.movie_detail_title), Screens.text(detail, R.id.movie_detail_original_title),
						Screens.text(detail, R.id.movie_detail_sub_title), Screens.text(detail, R.id.movie_detail_release_date),
						Screens.text(detail, R.id.movie_detail_misc), Screens.text(detail, R.id.movie_synopsis)));
		// Each entry is one row's visible texts, such as "[name, title (VP), original title, 14:00
		// 21:30]".
		List<String> shown = rows(sessions);
		assertTrue(shown.toString(), shown.equals(expectedRows(film, before)) || shown.equals(expectedRows(film, CinemaData.now())));
		// a row whose movie is not in the local database shows its theater without titles or times
		SessionListAdapter adapter = (SessionListAdapter) ((HeaderViewListAdapter) sessions.getAdapter()).getWrappedAdapter();
		// Movie id 999 is never stored locally; the new row reuses the first row's theater so its
		// theater text can be compared with row one.
		adapter.add(new MovieTheater(null, 999L, adapter.getItem(0).getTheaterId(), null));
		// The list position is the header count plus the adapter index; with 1 header and 4
		// adapter rows after the add, the last row is position 4.
		View absent = sessions.getAdapter().getView(sessions.getHeaderViewsCount() + adapter.getCount() - 1, null, sessions);
		// Only the first text of row one, the theater name, is kept, so the absent row must show
		// exactly that single text.
		assertEquals(Screens.texts(sessions.getAdapter().getView(sessions.getHeaderViewsCount(), null, sessions)).subList(0, 1),
				Screens.texts(absent));

		// A single resolver for text/plain ACTION_SEND is registered so the share provider offers
		// exactly one app.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp());
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The toolbar's share button opens the provider's list of apps by itself, before any
		// selection reaches the fragment.
		ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.share));
		// The PopupMenu only supplies an empty SubMenu for the provider to fill.
		SubMenu list = new PopupMenu(activity, detail).getMenu().addSubMenu("apps");
		provider.onPrepareSubMenu(list);
		assertEquals(1, list.size());
		// Choosing the only entry starts the send intent, whose text must begin with the alt title
		// followed by a newline.
		list.performIdentifierAction(list.getItem(0).getItemId(), 0);
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith(film.altTitle + "\n"));
		// This also goes through the fragment's own handling of the share item and the submenu
		// that the item then holds.
		assertTrue(menu.performIdentifierAction(R.id.share, 0));
		SubMenu apps = menu.findItem(R.id.share).getSubMenu();
		apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(film.altTitle + "\n"));

		// "ver mais" replaces the detail with the synopsis fragment, and settle lets the
		// transaction commit.
		detail.findViewById(R.id.ver_mais).performClick();
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof MovieSynopsisDetailFragment);
		// The cast text ends with a newline after each actor, so a one-actor cast reads "Tom
		// Black\n".
		assertEquals("Tom Black\n", Screens.text(Screens.content(activity).getView(), R.id.movie_actors));
		activity.onBackPressed();
		Screens.settle();

		Screens.content(activity).getView().findViewById(R.id.movie_detail_capa).performClick();
		Screens.settle();
		assertTrue(Screens.content(activity) instanceof PosterDetailFragment);
		// The poster fragment's root holds the ImageView as its first child.
		final ImageView poster = (ImageView) ((ViewGroup) Screens.content(activity).getView()).getChildAt(0);
		Screens.await("the poster", () -> poster.getDrawable() != null);
		// This only passes if the poster URL is among the requests recorded since the last drain.
		assertTrue(requested("http://img.cinema-api.example/posters/131_300x450.jpg"));

		// Without a connection, a box-office card opens its movie from the row the ranking
		// stored, which carries no versions.
		activity.onBackPressed();
		Screens.settle();
		// The second back press leaves the detail that the poster was opened from and returns to
		// the home screen.
		activity.onBackPressed();
		Screens.settle();
		final ViewGroup cards = (ViewGroup) Screens.content(activity).getView().findViewById(R.id.top_box_row);
		// The third card (index 2) must show its text before it is tapped, otherwise its movie is
		// not yet known.
		Screens.await("the home's cards", () -> Screens.text(cards.getChildAt(2), R.id.info_text).length() > 0);
		// A null isMainVersion shows that movie 111 is the row the ranking stored, with no version
		// data, which the offline case needs.
		assertNull(CinemaApp.getDaoSession().getMovieDao().load(111L).getIsMainVersion());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		cards.getChildAt(2).performClick();
		Screens.settle();
		final MovieDetailFragment stored = (MovieDetailFragment) Screens.content(activity);
		// The detail was opened for movie 111, read from the argument under the detail_movie_id
		// key.
		assertEquals(111L, stored.getArguments().getLong(activity.getString(R.string.detail_movie_id)));
		// The wait ends once a content request exists and isRunningRequest reports none running.
		Screens.await("the stored movie", () -> stored.getContentRequest() != null && stored.isRunningRequest() == null);
		Screens.settle();
		// The fragment is still added once loading ends, so the offline open neither removes nor
		// replaces it.
		assertTrue(stored.isAdded());
	}

	/** Theater, title with version and times of each row, as the stand-in programmes them. */
	private static List<String> expectedRows(Film film, ZonedDateTime now) {
		// Rows follow film.versions order first, then CinemaData.THEATERS order within each
		// version.
		List<String> rows = new ArrayList<String>();
		for (Version version : film.versions) {
			for (Theater theater : CinemaData.THEATERS) {
				// Only theaters in districts 11 or 13 that show this version give a row, the same
				// filter as the districts chosen at launch.
				if (asList("11", "13").contains(theater.districtId) && CinemaData.shows(theater, version)) {
					StringBuilder times = new StringBuilder();
					for (LocalDateTime time : CinemaData.sessions(theater, version, now)) {
						// Times are joined by two spaces in HH:mm, so 14:00 and 21:30 give "14:00
						// 21:30".
						times.append(times.length() > 0 ? "  " : "").append(time.format(DateTimeFormatter.ofPattern("HH:mm")));
					}
					// List.toString gives the same "[a, b, c, d]" shape that rows() builds from
					// the views.
					rows.add(asList(theater.name, film.altTitle + " (" + version.abbr + ")", film.title, times).toString());
				}
			}
		}
		return rows;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Counting starts after the header views, but footers are included, so a loading footer
		// shows up as "[]".
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh through getView with no recycled view and flattened to the
			// texts of its visible views.
			rows.add(Screens.texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return rows;
	}

	private static ResolveInfo mailApp() {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "mail.example";
		// The package and activity names let the share provider build the chooser intent for this
		// app.
		app.activityInfo.name = "mail.example.Compose";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "mail.example";
		// A non-localized label lets the entry show a name without any resources.
		app.nonLocalizedLabel = "Mail";
		return app;
	}

	/** Whether the stand-ins were asked for the URL (reads the requests recorded so far). */
	private static boolean requested(String url) throws InterruptedException {
		RecordedRequest request;
		// takeRequest returns null after 100 ms with nothing queued, which ends the loop; each
		// request taken is removed, so a later call no longer sees it.
		while ((request = StandIns.server().takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
			// The space after the URL requires the request line to end the URL there, so a longer
			// URL that starts the same way does not match.
			if (request.getRequestLine().startsWith("GET " + url + " ")) {
				return true;
			}
		}
		return false;
	}
}
