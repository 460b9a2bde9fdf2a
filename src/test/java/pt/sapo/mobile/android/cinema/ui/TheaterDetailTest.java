/*
 * Runs one Robolectric test that opens a movie from the first home card, then taps its first
 * session row to reach the theater detail. It compares the theater header and the "Hoje" page's
 * rows with values built from CinemaData, then checks the dial and map intents started by the
 * phone and map views. The helpers build today's expected rows, find a pager page by its
 * "tabTitle" argument and flatten a page's list rows into strings.
 */
package pt.sapo.mobile.android.cinema.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.WithStandIns;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.ui.adapters.TheaterSessionListAdapter;
import pt.sapo.mobile.android.cinema.ui.fragments.detail.TheaterDetailFragment;
import standin.CinemaData;
import standin.CinemaData.Theater;
import standin.CinemaData.Version;

/**
 * A session row of a movie opens its theater (Cinema Tejo): the header is the stand-in's, the
 * "Hoje" tab lists each movie there with today's sessions only, and the phone and map taps hand
 * the number and the place to the dialer and the maps app.
 */
@RunWith(RobolectricTestRunner.class)
public class TheaterDetailTest extends WithStandIns {

	@Test
	public void theaterShowsHeaderTodaysSessionsAndDials() throws Exception {
		// Only district 11 is chosen, so the movie's first session row is expected to belong to
		// theater 2.
		CinemaApp.setActiveLocationChoices("11,");
		// The time is read before launch so that either this moment or a later one is accepted for
		// the session times.
		ZonedDateTime before = CinemaData.now();
		final MainFragmentActivity activity = Screens.launch();
		Screens.openFirstBoxOfficeMovie(activity);
		final ListView movieSessions = (ListView) Screens.content(activity).getView().findViewById(android.R.id.list);
		// Waiting for more items than headers guarantees at least one theater row exists.
		Screens.await("the movie's theaters", () -> movieSessions.getAdapter().getCount() > movieSessions.getHeaderViewsCount());
		int row = movieSessions.getHeaderViewsCount();
		// Clicking the first row after the headers, with its adapter id, is what opens the theater
		// detail.
		movieSessions.performItemClick(null, row, movieSessions.getAdapter().getItemId(row));
		Screens.settle();

		assertTrue(Screens.content(activity) instanceof TheaterDetailFragment);
		final View header = Screens.content(activity).getView();
		Theater tejo = CinemaData.theater(2);
		assertEquals(asList(tejo.name, tejo.address, tejo.phone, tejo.site), asList(Screens.text(header, R.id.theater_name),
				Screens.text(header, R.id.theater_address), Screens.text(header, R.id.theater_phone), Screens.text(header, R.id.theater_site)));
		// The map image loads asynchronously and counts as loaded only once it is a
		// BitmapDrawable.
		Screens.await("the map", () -> ((ImageView) header.findViewById(R.id.map_view)).getDrawable() instanceof BitmapDrawable);

		ViewPager pager = (ViewPager) header.findViewById(R.id.pager);
		assertEquals("Hoje", pager.getAdapter().getPageTitle(2).toString());
		// Selecting page 2 makes the pager create the "Hoje" page.
		pager.setCurrentItem(2);
		final Fragment today = page(Screens.content(activity), "Hoje");
		// The page's view is null until it is created, so both parts are checked before reading
		// rows.
		Screens.await("today's sessions", () -> today.getView() != null && rows(today).size() > 0);
		List<String> shown = rows(today);
		assertTrue(shown.toString(), shown.equals(todays(tejo, before)) || shown.equals(todays(tejo, CinemaData.now())));
		// a movie of the theater that is not in the local database shows an empty row
		ListView todayList = (ListView) today.getView().findViewById(android.R.id.list);
		TheaterSessionListAdapter adapter = (TheaterSessionListAdapter) ((HeaderViewListAdapter) todayList.getAdapter()).getWrappedAdapter();
		// Movie 999 is not in the local database; the row reuses a real theater id so only the
		// movie lookup is missing.
		adapter.add(new MovieTheater(null, 999L, adapter.getItem(0).getTheaterId(), null));
		// The position adds the header count to the last adapter index; with 1 header and 3
		// adapter rows after the add, it is 3.
		int absent = todayList.getHeaderViewsCount() + adapter.getCount() - 1;
		// The absent movie's row has no visible non-empty text at all.
		assertEquals(new ArrayList<String>(), Screens.texts(todayList.getAdapter().getView(absent, null, todayList)));

		// Earlier started activities are cleared so the next one read is the dial intent.
		shadowOf(activity).clearNextStartedActivities();
		header.findViewById(R.id.theater_phone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI is "tel:" plus the phone text exactly as the header shows it.
		assertEquals("tel:" + tejo.phone, dial.getDataString());
		header.findViewById(R.id.map_view).performClick();
		// The place is latitude and longitude joined by a comma and is used both in the geo path
		// and in q.
		String place = tejo.latitude + "," + tejo.longitude;
		// One query: the zoom, then the place with its name, encoded, as the label.
		assertEquals("geo:" + place + "?z=17&q=" + place + "(" + tejo.name.replace(" ", "%20") + ")",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** Title with version and the sessions from midnight to 6 the next morning, as the stand-in programmes them. */
	private static List<String> todays(Theater theater, ZonedDateTime now) {
		// The day comes from the time passed in, so it uses the same clock as the sessions.
		LocalDate day = now.toLocalDate();
		List<String> rows = new ArrayList<String>();
		for (Version version : CinemaData.versionsShownAt(theater)) {
			StringBuilder times = new StringBuilder();
			for (LocalDateTime time : CinemaData.sessions(theater, version, now)) {
				// Sessions from midnight up to, but not including, 06:00 next morning count as
				// today: 23:30 and 01:00 next day are kept, while 06:00 is not.
				if (!time.isBefore(day.atStartOfDay()) && time.isBefore(day.plusDays(1).atTime(6, 0))) {
					times.append(times.length() > 0 ? "  " : "").append(time.format(DateTimeFormatter.ofPattern("HH:mm")));
				}
			}
			// Rows hold no theater name, unlike the movie detail rows, and a version without
			// sessions today still adds a row with empty times.
			rows.add(asList(version.film.altTitle + " (" + version.abbr + ")", version.film.title, times).toString());
		}
		return rows;
	}

	private static Fragment page(Fragment pager, String title) {
		for (Fragment page : pager.getChildFragmentManager().getFragments()) {
			// Unlike PremieresTest's tab lookup, this does not check isAdded, and it fails the
			// test instead of returning null.
			if (page != null && title.equals(page.getArguments().getString("tabTitle"))) {
				return page;
			}
		}
		throw new AssertionError("no page " + title);
	}

	private static List<String> rows(Fragment page) {
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		// Rows start after the header views, and each one is drawn fresh and flattened to its
		// visible texts.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(Screens.texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return rows;
	}
}
