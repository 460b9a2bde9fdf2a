// Stand-in: small working replacement of the cinema API, answering from CinemaData in the JSON shape the app's parsers read.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import standin.CinemaData.BoxOffice;
import standin.CinemaData.Credit;
import standin.CinemaData.Film;
import standin.CinemaData.Theater;
import standin.CinemaData.Version;

/**
 * Paths and parameter names are the values of the app's cinema_services.xml. Every answer is
 * computed from the request: ids, districts ("11,13,"; absent or "00" means all), include flags,
 * dates (yyyy-MM-dd, both ends included), page number (from 1) and page size (0 or less: all).
 */
public final class CinemaApi implements StandIns.Handler {

	public static final String HOST = "cinema-api.example";

	public static final String PLAYING_MOVIES = "/Cinema/GetPlayingMovies";
	public static final String MOVIE = "/Cinema/GetMovieById";
	public static final String THEATERS = "/Cinema/GetTheaters";
	public static final String THEATER = "/Cinema/GetTheaterById";
	public static final String PREMIERES = "/Cinema/GetPremieres";
	public static final String TOP_BOX = "/BoxOffice/GetTop";

	/** Host of the poster images named in the answers (served by Images). */
	public static final String IMAGES_HOST = "img.cinema-api.example";

	/** While true every request is answered 503. */
	public static volatile boolean offline;

	/** This many next requests are answered 500. */
	public static final AtomicInteger failNext = new AtomicInteger();

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private static final JsonNodeFactory JSON = JsonNodeFactory.instance;
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final Comparator<Version> BY_ALT_TITLE = new Comparator<Version>() {
		@Override
		public int compare(Version a, Version b) {
			return a.film.altTitle.compareTo(b.film.altTitle);
		}
	};

	private static final Comparator<Theater> BY_NAME = new Comparator<Theater>() {
		@Override
		public int compare(Theater a, Theater b) {
			return a.name.compareTo(b.name);
		}
	};

	/** What the request asks to be included. */
	private static final class Include {
		final boolean media;
		final boolean contributors;
		final boolean synopsis;
		final boolean sessions;

		Include(StandIns.Req req) {
			media = "true".equals(req.param("includeMedia"));
			contributors = "true".equals(req.param("includeContributors"));
			synopsis = "true".equals(req.param("includeSynopsis"));
			sessions = "true".equals(req.param("includeShowTimes")) || "true".equals(req.param("includeSessions"));
		}
	}

	@Override
	public MockResponse handle(StandIns.Req req) throws Exception {
		if (offline) {
			return new MockResponse().setResponseCode(503).setBody("offline");
		}
		if (failNext.get() > 0 && failNext.decrementAndGet() >= 0) {
			return new MockResponse().setResponseCode(500).setBody("failure");
		}

		ZonedDateTime now = CinemaData.now();
		ObjectNode answer;

		if (PLAYING_MOVIES.equals(req.path)) {
			answer = playingMovies(req, now);
		} else if (MOVIE.equals(req.path)) {
			answer = movie(req, now);
		} else if (THEATERS.equals(req.path)) {
			answer = theaters(req, now);
		} else if (THEATER.equals(req.path)) {
			answer = theater(req, now);
		} else if (PREMIERES.equals(req.path)) {
			answer = premieres(req, now);
		} else if (TOP_BOX.equals(req.path)) {
			answer = topBox();
		} else {
			return new MockResponse().setResponseCode(404);
		}

		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
				.setBody(MAPPER.writeValueAsString(answer));
	}

	// Main versions of the films with a version shown in the districts, by Portuguese title.
	private ObjectNode playingMovies(StandIns.Req req, ZonedDateTime now) {
		Set<String> districts = districts(req);
		Include include = new Include(req);

		Set<Version> mains = new LinkedHashSet<Version>();
		for (Theater theater : CinemaData.THEATERS) {
			if (inDistricts(theater, districts)) {
				for (Version version : CinemaData.versionsShownAt(theater)) {
					mains.add(version.film.main());
				}
			}
		}
		List<Version> sorted = new ArrayList<Version>(mains);
		Collections.sort(sorted, BY_ALT_TITLE);

		return moviesResult(page(sorted, req), include, districts, now);
	}

	// Main versions of the films released between startDate and endDate.
	private ObjectNode premieres(StandIns.Req req, ZonedDateTime now) {
		LocalDate today = now.toLocalDate();
		LocalDate start = req.param("startDate") != null ? LocalDate.parse(req.param("startDate"), DAY) : null;
		LocalDate end = req.param("endDate") != null ? LocalDate.parse(req.param("endDate"), DAY) : null;

		List<Version> released = new ArrayList<Version>();
		for (Film film : CinemaData.FILMS) {
			LocalDate release = film.releaseDate(today);
			if ((start == null || !release.isBefore(start)) && (end == null || !release.isAfter(end))) {
				released.add(film.main());
			}
		}
		Collections.sort(released, BY_ALT_TITLE);

		return moviesResult(page(released, req), new Include(req), districts(req), now);
	}

	private ObjectNode moviesResult(List<Version> versions, Include include, Set<String> districts, ZonedDateTime now) {
		ArrayNode movies = JSON.arrayNode();
		for (Version version : versions) {
			movies.add(movie(version, include, districts, now, true));
		}
		ObjectNode result = JSON.objectNode();
		result.put("Movie", movies);
		ObjectNode answer = JSON.objectNode();
		answer.put("GetPlayingMoviesResult", result);
		return answer;
	}

	private ObjectNode movie(StandIns.Req req, ZonedDateTime now) {
		ObjectNode answer = JSON.objectNode();
		Version version = CinemaData.VERSIONS.get(longParam(req, "id"));
		if (version != null) {
			answer.put("Movie", movie(version, new Include(req), districts(req), now, true));
		}
		return answer;
	}

	private ObjectNode theaters(StandIns.Req req, ZonedDateTime now) {
		Set<String> districts = districts(req);
		Include include = new Include(req);

		List<Theater> found = new ArrayList<Theater>();
		for (Theater theater : CinemaData.THEATERS) {
			if (inDistricts(theater, districts)) {
				found.add(theater);
			}
		}
		Collections.sort(found, BY_NAME);

		ArrayNode theaters = JSON.arrayNode();
		for (Theater theater : page(found, req)) {
			theaters.add(theaterWithMovies(theater, include, now));
		}
		ObjectNode result = JSON.objectNode();
		result.put("Theater", theaters);
		ObjectNode answer = JSON.objectNode();
		answer.put("GetTheatersResult", result);
		return answer;
	}

	private ObjectNode theater(StandIns.Req req, ZonedDateTime now) {
		ObjectNode answer = JSON.objectNode();
		Theater theater = CinemaData.theater(longParam(req, "id"));
		if (theater != null) {
			answer.put("GetTheaterByIdResult", theaterWithMovies(theater, new Include(req), now));
		}
		return answer;
	}

	private ObjectNode topBox() {
		ArrayNode work = JSON.arrayNode();
		for (BoxOffice entry : CinemaData.BOX_OFFICE) {
			Version version = CinemaData.VERSIONS.get(entry.versionId);
			ObjectNode node = work.addObject();
			node.put("id", version.id);
			node.put("title", version.film.altTitle);
			node.put("value", entry.value);
			node.putObject("thumbnail").put("url", posterUrl(version.film));
		}
		ObjectNode boxOffice = JSON.objectNode();
		boxOffice.put("work", work);
		ObjectNode answer = JSON.objectNode();
		answer.put("BoxOffice", boxOffice);
		return answer;
	}

	// The movies of a theater hold no "Theater" key: the single-theater answer is found by the
	// absence of one.
	private ObjectNode theaterWithMovies(Theater theater, Include include, ZonedDateTime now) {
		ObjectNode node = theater(theater);
		ArrayNode showTimes = node.putObject("MovieShowTimesList").putArray("MovieShowTimes");
		for (Version version : CinemaData.versionsShownAt(theater)) {
			ObjectNode entry = showTimes.addObject();
			entry.put("Movie", movie(version, include, null, now, false));
			if (include.sessions) {
				entry.putObject("ShowTimes").put("ShowTime", showTimes(theater, version, now));
			}
		}
		return node;
	}

	private ObjectNode theater(Theater theater) {
		ObjectNode node = JSON.objectNode();
		node.put("Id", theater.id);
		node.put("Name", theater.name);
		ObjectNode contact = node.putObject("Contact");
		contact.put("Email", theater.email);
		contact.put("Phone", theater.phone);
		contact.put("URL", theater.site);
		ObjectNode location = node.putObject("Location");
		location.put("Address", theater.address);
		location.put("Latitude", theater.latitude);
		location.put("Longitude", theater.longitude);
		return node;
	}

	private ObjectNode movie(Version version, Include include, Set<String> districts, ZonedDateTime now,
			boolean withTheaters) {
		Film film = version.film;
		LocalDate today = now.toLocalDate();

		ObjectNode node = JSON.objectNode();
		node.put("Id", version.id);
		node.put("Title", film.title);
		node.put("Rating", film.rating);
		node.put("Runtime", film.runtime);
		node.put("Url", "http://filmes.example/filme/" + film.main().id);

		ArrayNode versions = node.putObject("Versions").putArray("Version");
		for (Version v : film.versions) {
			ObjectNode vn = versions.addObject();
			vn.put("Id", v.id);
			vn.put("Abbr", v.abbr);
			vn.put("IsMain", v.isMain());
		}

		node.putObject("Genres").putObject("Genre").put("Name", film.genre);

		if (include.media) {
			ArrayNode items = node.putObject("MediaItems").putArray("MediaItem");
			ObjectNode poster = items.addObject();
			poster.put("Category", "Poster");
			poster.put("URL", posterUrl(film));
			ArrayNode thumbs = poster.putObject("Thumbnails").putArray("Thumbnail");
			for (int[] size : new int[][] { { 150, 225 }, { 300, 450 } }) {
				ObjectNode thumb = thumbs.addObject();
				thumb.put("URL", "http://" + IMAGES_HOST + "/posters/" + film.main().id + "_" + size[0] + "x" + size[1]
						+ ".jpg");
				thumb.put("Width", size[0]);
				thumb.put("Height", size[1]);
			}
			if (film.trailer != null) {
				ObjectNode trailer = items.addObject();
				trailer.put("Category", "Trailer");
				trailer.put("RandName", film.trailer);
			}
		}

		node.putObject("ProductionCountries").putObject("Country").put("CountryName", film.country);

		ObjectNode release = node.putObject("Release");
		release.put("ReleaseDate", DATE_TIME.format(film.releaseDate(today).atStartOfDay()));
		release.put("Title", film.altTitle);
		release.putObject("Rating").put("Name", film.ageRating);

		if (include.synopsis) {
			node.put("Synopsis", film.synopsis);
		}

		if (include.contributors) {
			ArrayNode credits = node.putObject("Contributors").putArray("Contributor");
			for (Credit credit : film.credits) {
				ObjectNode cn = credits.addObject();
				ObjectNode person = cn.putObject("Person");
				person.put("Id", credit.personId);
				person.put("Name", credit.name);
				cn.putObject("Role").put("Id", credit.roleId);
			}
		}

		if (withTheaters && include.sessions) {
			ArrayNode theaterShowTimes = node.putArray("TheaterShowTimes");
			for (Theater theater : CinemaData.THEATERS) {
				if (inDistricts(theater, districts) && CinemaData.shows(theater, version)) {
					ObjectNode entry = theaterShowTimes.addObject();
					entry.put("Theater", theater(theater));
					entry.putObject("ShowTimes").put("ShowTime", showTimes(theater, version, now));
				}
			}
		}

		return node;
	}

	private ArrayNode showTimes(Theater theater, Version version, ZonedDateTime now) {
		ArrayNode list = JSON.arrayNode();
		for (LocalDateTime time : CinemaData.sessions(theater, version, now)) {
			list.addObject().put("TimeStart", DATE_TIME.format(time));
		}
		return list;
	}

	static String posterUrl(Film film) {
		return "http://" + IMAGES_HOST + "/posters/" + film.main().id + ".jpg";
	}

	/** The districts asked for, or null for all. */
	private static Set<String> districts(StandIns.Req req) {
		String ids = req.param("districtIds");
		if (ids == null) {
			return null;
		}
		Set<String> districts = new LinkedHashSet<String>();
		for (String id : ids.split(",")) {
			if (id.trim().length() > 0) {
				districts.add(id.trim());
			}
		}
		return districts.isEmpty() || districts.contains("00") ? null : districts;
	}

	private static boolean inDistricts(Theater theater, Set<String> districts) {
		return districts == null || districts.contains(theater.districtId);
	}

	private static <T> List<T> page(List<T> all, StandIns.Req req) {
		String sizeParam = req.param("pageSize");
		int size = sizeParam != null ? Integer.parseInt(sizeParam) : 0;
		if (size <= 0) {
			return all;
		}
		String pageParam = req.param("pageNumber");
		int pageNumber = Math.max(1, pageParam != null ? Integer.parseInt(pageParam) : 1);
		long from = (long) (pageNumber - 1) * size;
		if (from >= all.size()) {
			return Collections.emptyList();
		}
		return all.subList((int) from, (int) Math.min(from + size, all.size()));
	}

	private static long longParam(StandIns.Req req, String name) {
		String value = req.param(name);
		return value != null ? Long.parseLong(value) : -1;
	}
}
