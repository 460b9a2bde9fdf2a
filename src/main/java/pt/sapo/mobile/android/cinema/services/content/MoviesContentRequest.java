/*
 * Parses a movie-listing JSON response into greenDAO entities and stores them. parseResponse
 * resets the per-request lists and walks each Movie or GetMovieByIdResult node through
 * parseMovieWithTheaters. That fills movies, alternative versions, synopses and contributors, plus
 * theaters and sessions when the subclass's shouldFetchSessions allows. insertOrReplaceLists then
 * writes each list in its own transaction. The DAOs are static and shared by all requests, while
 * the lists belong to one request and must be created by instantiateDaoLists before any parse
 * method appends to them. Some stored rows are deleted straight away during parsing, before the
 * queued replacements are written.
 */
package pt.sapo.mobile.android.cinema.services.content;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;

import pt.sapo.mobile.android.cinema.CinemaApp;
import pt.sapo.mobile.android.cinema.R;
import pt.sapo.mobile.android.cinema.Utils;
import pt.sapo.mobile.android.cinema.db.src_gen.Contributor;
import pt.sapo.mobile.android.cinema.db.src_gen.ContributorDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Movie;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieAltVersion;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieAltVersionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieContribution;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieContributionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MoviePoster;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieSynopsis;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieSynopsisDao;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheater;
import pt.sapo.mobile.android.cinema.db.src_gen.MovieTheaterDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Session;
import pt.sapo.mobile.android.cinema.db.src_gen.SessionDao;
import pt.sapo.mobile.android.cinema.db.src_gen.Theater;
import pt.sapo.mobile.android.cinema.db.src_gen.TheaterDao;

public abstract class MoviesContentRequest extends ContentRequest {
	
	/**
	 * Shared by all instances and used for release dates and session start times; the trailing Z
	 * is matched as literal text, so the parsed time is read in the device's default time zone.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
	
	/**
	 * Role ids as they appear in a contributor's Role.Id; parseContributor keeps only contributors
	 * with one of these two roles and drops every other role.
	 */
	public static final int DIRECTOR_ROLE_ID = 2;
	public static final int ACTOR_ROLE_ID = 21;

	public static final String VO_VERSION = "VO";


	/**
	 * Obtained once when the class is loaded, so CinemaApp's DAO session must already exist by
	 * then; all requests share these DAOs.
	 */
	protected static MovieDao mMovieDao = CinemaApp.getDaoSession().getMovieDao();
	protected static ContributorDao mContributorDao = CinemaApp.getDaoSession().getContributorDao();
	protected static TheaterDao mTheaterDao = CinemaApp.getDaoSession().getTheaterDao();
	protected static SessionDao mSessionDao = CinemaApp.getDaoSession().getSessionDao();
	protected static MovieTheaterDao mMovieTheaterDao = CinemaApp.getDaoSession().getMovieTheaterDao();
	protected static MovieSynopsisDao mMovieSynopsisDao = CinemaApp.getDaoSession().getMovieSynopsisDao();
	protected static MovieContributionDao mMovieContributorDao = CinemaApp.getDaoSession().getMovieContributionDao();
	protected static MovieAltVersionDao mMovieAltVersionDao = CinemaApp.getDaoSession().getMovieAltVersionDao();

	/**
	 * Per-request buffers filled during parsing and written by insertOrReplaceLists; they are
	 * replaced with empty lists at the start of every parseResponse.
	 */
	protected List<Movie> movies;
	protected List<Contributor> contributors;
	protected List<Theater> theaters;
	protected List<Session> sessions;
	protected List<MovieTheater> movieTheaters;
	protected List<MovieSynopsis> movieSynopses;
	protected List<MovieContribution> movieContributors;
	protected List<MovieAltVersion> movieAltVersions;

	protected MoviesContentRequest(ContentListener response, Resources resources, Bundle arguments, REQUEST_METHOD method,
								   REQUEST_TYPE requestType) {
		super(response, resources, arguments, method, requestType);
	}

	@Override
	public AbstractDao getDao() {
		return mMovieDao;
	}

	@Override
	protected Integer parseResponse(JsonNode jsonNode) {
		// Must come first, since every parse method appends to these lists and would fail on null
		// ones.
		instantiateDaoLists();

		JsonNode moviesNode;

		if (jsonNode != null) {
			if (jsonNode.size() > 0) {
				// findValue searches the whole tree, so a Movie field at any depth is used; when
				// there is none, the movie is looked for under GetMovieByIdResult.
				moviesNode = jsonNode.findValue("Movie");

				if (moviesNode == null) {
					moviesNode = jsonNode.findValue("GetMovieByIdResult");
				}

				if (moviesNode != null) {
					if (moviesNode.isArray()) {
						for (JsonNode node : moviesNode) {
							parseMovieWithTheaters(node);
						}
					} else {
						parseMovieWithTheaters(moviesNode);
					}
				}
			}
		}

		// Runs even for a null or empty response, in which case it writes empty lists.
		insertOrReplaceLists();

		// Only main versions are counted, so a film returned as both VO and VP rows adds one, not
		// two; a movie parsed without a Versions node counts only if its stored row was already
		// marked main.
		int nMovies = 0;
		for (Movie m :
				movies) {
			if (Boolean.TRUE.equals(m.getIsMainVersion())) {
				nMovies++;
			}
		}

		return nMovies;
	}

	protected void insertOrReplaceLists() {
		// Drops any null entry so the batch inserts receive only entities.
		movies.removeAll(Collections.singleton(null));

		contributors.removeAll(Collections.singleton(null));

		theaters.removeAll(Collections.singleton(null));

		sessions.removeAll(Collections.singleton(null));

		movieTheaters.removeAll(Collections.singleton(null));

		movieSynopses.removeAll(Collections.singleton(null));

		movieContributors.removeAll(Collections.singleton(null));

		movieAltVersions.removeAll(Collections.singleton(null));

		// Each call is its own transaction, so a failure in a later one leaves earlier lists
		// already written; insertOrReplace overwrites rows that have the same key.
		mMovieDao.insertOrReplaceInTx(movies);

		mContributorDao.insertOrReplaceInTx(contributors);

		mTheaterDao.insertOrReplaceInTx(theaters);

		mSessionDao.insertOrReplaceInTx(sessions);

		mMovieTheaterDao.insertOrReplaceInTx(movieTheaters);

		mMovieSynopsisDao.insertOrReplaceInTx(movieSynopses);

		mMovieContributorDao.insertOrReplaceInTx(movieContributors);

		mMovieAltVersionDao.insertOrReplaceInTx(movieAltVersions);
	}

	/**
	 * Prepare lists to add parsed object to be inserted after parsing
	 */
	protected void instantiateDaoLists() {
		movies = new ArrayList<>();

		contributors = new ArrayList<>();

		theaters = new ArrayList<>();

		sessions = new ArrayList<>();

		movieTheaters = new ArrayList<>();

		movieSynopses = new ArrayList<>();

		movieContributors = new ArrayList<>();

		movieAltVersions = new ArrayList<>();
	}

	protected Movie parseMovies(JsonNode jsonNode) {

		Movie movie = null;

		if (jsonNode != null && jsonNode.get("Id") != null) {
			// An Id value that cannot be read as a long falls back to the current time in
			// milliseconds as the key.
			movie = new Movie(jsonNode.get("Id").getValueAsLong(System.currentTimeMillis()));

			// Starting from the stored row keeps the fields this response lacks, because the
			// setters below run only for fields that are present.
			Movie storedMovie = mMovieDao.queryBuilder().where(MovieDao.Properties.Id.eq(movie.getId())).unique();

			if (storedMovie != null) {
				movie = storedMovie;
			}

			if (jsonNode.get("Title") != null) {
				movie.setTitle(jsonNode.get("Title").getTextValue());
			}

			if (jsonNode.get("Rating") != null && jsonNode.get("Rating").getTextValue() != null) {
				// Rating arrives as text and is parsed as a float, so a non-numeric string throws
				// NumberFormatException.
				movie.setRating(Float.valueOf(jsonNode.get("Rating").getTextValue()));
			}
			
			if (jsonNode.get("Runtime") != null) {
				movie.setRuntime(jsonNode.get("Runtime").getValueAsInt());
			}

			if (jsonNode.get("Url") != null) {
				movie.setUrl(jsonNode.get("Url").getTextValue());
			}

			/*
			 * Collect the alternative versions of this movie and pick the main one,
			 * preferring "VP" over "VO" and falling back to the version flagged as main.
			 */
			List<MovieAltVersion> _alt_versions = new ArrayList<>();

			JsonNode _versions_node = null;
			if ((_versions_node = jsonNode.get("Versions")) != null) {
				// A Version array is unwrapped; otherwise the Versions node itself is iterated,
				// which visits its child values, such as a single Version object.
				if (_versions_node.has("Version") && _versions_node.get("Version").isArray()) {
					_versions_node = _versions_node.get("Version");
				}

				// Zero stands for no IsMain version, so a version id of 0 is never used as the
				// fallback.
				long mainVersionId = 0;
				MovieAltVersion mainAltVersion = null;
				for (JsonNode jnode :
						_versions_node) {

					// The entry whose Id equals this movie's id supplies this movie's own version
					// label.
					if (jnode.get("Id") != null && jnode.get("Id").getValueAsLong() == movie.getId()) {
						movie.setVersion(jnode.get("Abbr").getTextValue());
					}

					MovieAltVersion _tmp_alt_version = new MovieAltVersion(jnode.get("Id").getValueAsLong());
					_tmp_alt_version.setVersionName(jnode.get("Abbr").getTextValue());

					if (jnode.get("IsMain").getValueAsBoolean()) {
						mainVersionId = _tmp_alt_version.getId();
					}

					if (_tmp_alt_version.getVersionName() != null) {
						if (_tmp_alt_version.getVersionName().equals("VP")) {
							mainAltVersion = _tmp_alt_version;
						} else if (_tmp_alt_version.getVersionName().equals("VO")) {
							// We should only pick the "VO" if we didn't already had a "VP" set
							if (mainAltVersion == null || mainAltVersion.getVersionName() != null
								&& !mainAltVersion.getVersionName().equals("VP")) {
								mainAltVersion = _tmp_alt_version;
							}
						}
					}

					_alt_versions.add(_tmp_alt_version);
				}

				// Example: versions 10 (VO, IsMain true) and 11 (VP). VP wins, every alt version
				// points at 11, MainVersionId becomes 11 and movie 10 gets IsMainVersion false.
				// With a VO entry but no VP, VO wins even if another version carries IsMain; the
				// IsMain id is used only when neither VP nor VO appears.
				if (mainAltVersion != null) {
					for (MovieAltVersion alt_version :
							_alt_versions) {
						alt_version.setMovieId(mainAltVersion.getId());
					}

					movie.setMainVersionId(mainAltVersion.getId());

					// Set this as main version only if this is currently being analyzed version.
					movie.setIsMainVersion(mainAltVersion.getId().equals(movie.getId()));
				} else if (mainVersionId > 0) {
					for (MovieAltVersion alt_version :
							_alt_versions) {
						alt_version.setMovieId(mainVersionId);
					}

					movie.setMainVersionId(mainVersionId);

					// Set this as main version only if this is currently being analyzed version.
					movie.setIsMainVersion(movie.getId() == mainVersionId);
				}

				// Without a Versions node nothing is queued here, and MainVersionId and
				// IsMainVersion keep their stored or default values.
				movieAltVersions.addAll(_alt_versions);
			}

			// findValue takes the first Genre and the first Name beneath it, so only one genre is
			// kept.
			JsonNode _genre = jsonNode.findValue("Genre");
			if (_genre != null) {
				JsonNode _name;
				if ((_name = _genre.findValue("Name")) != null) {
					movie.setGenre(_name.getTextValue());
				}
			}

			JsonNode _posters = jsonNode.findValue("MediaItem");
			// Threaded through parseMoviePosters so that once a Poster item carrying a thumbnail
			// array has been handled, later Poster items are ignored.
			boolean set_img = false;

			if (_posters != null && _posters.size() > 0) {
				if (_posters.isArray()) {
					for (JsonNode _poster :
							_posters) {
						set_img = parseMoviePosters(movie, set_img, _poster);
					}

				} else {
					set_img = parseMoviePosters(movie, set_img, _posters);
				}
			}

			// Production Country
			JsonNode _prod_ctry = jsonNode.get("ProductionCountries");

			if (_prod_ctry != null) {
				JsonNode _country;
				// Only the first CountryName found is kept.
				if ((_country = _prod_ctry.findValue("CountryName")) != null) {
					movie.setProductionCountry(_country.getTextValue());
				}
			}

			JsonNode _Release = jsonNode.get("Release");

			if (_Release != null) {

				JsonNode releaseDate = _Release.get("ReleaseDate");

				if (releaseDate != null) {
					try {
						// On a parse failure the stack trace is printed and the previous release
						// date stays.
						movie.setReleaseDate(simpleDateFormat.parse(releaseDate.getTextValue()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				JsonNode altTitle = _Release.get("Title");

				if (altTitle != null) {
					movie.setAltTitle(altTitle.getTextValue());
				}

				JsonNode ageRating = _Release.get("Rating");

				if (ageRating != null) {
					if (ageRating.get("Name") != null) {
						movie.setAgeRating(ageRating.get("Name").getTextValue());
					}
				}

			}

			JsonNode syn = jsonNode.get("Synopsis");
			if (syn != null && syn.getTextValue() != null && syn.getTextValue().length() > 0) {
				// The synopsis uses the movie's id as its own key, so each movie has at most one
				// synopsis row, replaced on every parse.
				MovieSynopsis synopsis = new MovieSynopsis(movie.getId());
				synopsis.setId(movie.getId());
				synopsis.setMovieId(movie.getId());
				synopsis.setSynopsis(syn.getTextValue());

				movieSynopses.add(synopsis);
			}

			JsonNode contributors = jsonNode.findValue("Contributor");

			if (contributors != null) {
				if (contributors.isArray()) {
					for (JsonNode contr :
							contributors) {
						parseContributor(movie, contr);
					}
				} else {
					parseContributor(movie, contributors);
				}
			}

			// Only movies with an Id reach the list; a node without one yields null, which
			// parseMovieWithTheaters skips.
			movies.add(movie);
		}

		return movie;

	}

	protected void parseMovieWithTheaters(JsonNode jsonNode) {
		Movie movie = parseMovies(jsonNode);

		JsonNode theaterShowTimes;
		// Theaters
		if (movie != null) {
			// Theaters and sessions are read only when the subclass asks for them.
			if (shouldFetchSessions()) {
				if ((theaterShowTimes = jsonNode.findValue("TheaterShowTimes")) != null) {
					if (theaterShowTimes.isArray()) {
						for (JsonNode ts : theaterShowTimes) {
							parseTheater(movie, ts);
						}
					} else {
						parseTheater(movie, theaterShowTimes);
					}
				}
			}
		}
	}

	protected abstract boolean shouldFetchSessions();

	protected void parseTheater(Movie movie, JsonNode ts) {
		JsonNode theaterNode = ts.get("Theater");

		if (theaterNode != null && theaterNode.get("Id") != null) {
			Theater theater = parseTheater(theaterNode);

			// The stored link and sessions for this movie and theater pair are deleted at once,
			// outside the final insert transactions, so the sessions queued below replace the old
			// ones rather than adding to them.
			List<MovieTheater> _movie_theaters_to_delete = mMovieTheaterDao.queryBuilder().
					where(MovieTheaterDao.Properties.TheaterId.eq(theater.getId()),
							MovieTheaterDao.Properties.MovieId.eq(movie.getId())).list();

			mMovieTheaterDao.deleteInTx(_movie_theaters_to_delete);

			List<Session> _sessions_to_delete = mSessionDao.queryBuilder().where(SessionDao.Properties.TheaterId.eq(theater.getId()),
					SessionDao.Properties.MovieId.eq(movie.getId())).list();

			mSessionDao.deleteInTx(_sessions_to_delete);

			MovieTheater mt = new MovieTheater();
			mt.setMovieId(movie.getId());
			mt.setTheaterId(theater.getId());
			// The link is stamped with the cinema week of the current time, not with any date from
			// the response.
			mt.setDate(Utils.getCinemaWeek(new Date(System.currentTimeMillis())));
			movieTheaters.add(mt);

			JsonNode showTimes = ts.findValue("ShowTime");

			if (showTimes != null && showTimes.isArray()) {
				for (JsonNode st : showTimes) {
					parseSession(movie, theater, st);
				}
			} else if (showTimes != null) {
				// A single ShowTime object lands here; a missing node adds no session.
				parseSession(movie, theater, showTimes);
			}
		}
	}

	protected Theater parseTheater(JsonNode jsonNode) {
		// Callers must already have checked that Id exists. A new entity is built each time, so on
		// insertOrReplace any field absent from this response overwrites the stored value with
		// null.
		Theater _theater = new Theater(jsonNode.get("Id").getValueAsLong());

		if (jsonNode.get("Name") != null) {
			_theater.setName(jsonNode.get("Name").getTextValue());
		}

		JsonNode _contact = jsonNode.get("Contact");
		if (_contact != null && _contact.get("Email") != null) {
			_theater.setContactEmail(_contact.get("Email").getTextValue());
		}
		if (_contact != null && _contact.get("Phone") != null) {
			_theater.setContactPhone(_contact.get("Phone").getTextValue());
		}
		if (_contact != null && _contact.get("URL") != null) {
			_theater.setContactSite(_contact.get("URL").getTextValue());
		}

		JsonNode _location = jsonNode.get("Location");
		if (_location != null && _location.get("Address") != null) {
			_theater.setAddress(_location.get("Address").getTextValue());
		}

		if (_location != null && _location.get("Latitude") != null) {
			_theater.setLatitude(_location.get("Latitude").getValueAsDouble());
		}
		if (_location != null && _location.get("Longitude") != null) {
			_theater.setLongitude(_location.get("Longitude").getValueAsDouble());
		}

		theaters.add(_theater);

		return _theater;
	}

	protected void parseSession(Movie movie, Theater theater, JsonNode st) {
		Session session = new Session();
		Date time;
		try {
			// A TimeStart that cannot be parsed drops only this session; the other show times are
			// still read.
			time = simpleDateFormat.parse(st.get("TimeStart").getTextValue());
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		session.setTime(time);
		session.setMovieId(movie.getId());
		session.setTheaterId(theater.getId());

		sessions.add(session);
	}

	protected void parseContributor(Movie movie, JsonNode contr) {
		JsonNode _person_node = contr.get("Person");
		JsonNode _role_node = contr.get("Role");

		if (_person_node != null && _role_node != null) {

			long role_id = _role_node.get("Id").getValueAsLong();

			// Example: role 21 is stored with its person, while role 5 adds nothing, although the
			// deletion below still runs.
			if (role_id == DIRECTOR_ROLE_ID || role_id == ACTOR_ROLE_ID) {
				// A person Id that cannot be read as a long falls back to the current time in
				// milliseconds.
				Contributor contributor = new Contributor(_person_node.get("Id").getValueAsLong(System.currentTimeMillis()));
				contributor.setName(_person_node.get("Name").getTextValue());

				contributors.add(contributor);

				MovieContribution movieContribution = new MovieContribution();
				movieContribution.setContributorId(contributor.getId());
				movieContribution.setMovieId(movie.getId());
				movieContribution.setRoleId((int) role_id);

				movieContributors.add(movieContribution);
			}

		}

		// Runs on every call and deletes all stored contributions of the movie; the new ones wait
		// in movieContributors until insertOrReplaceLists, so they survive and replace the old
		// set.
		List<MovieContribution> _contr_to_delete = mMovieContributorDao.queryBuilder()
				.where(MovieContributionDao.Properties.MovieId.eq(movie.getId())).list();

		mMovieContributorDao.deleteInTx(_contr_to_delete);
	}

	protected boolean parseMoviePosters(Movie movie, boolean set_img, JsonNode _poster) {
		String _category = _poster.get("Category").getTextValue();
		// Only Poster items count, and only while set_img is false; the item's own URL is set
		// first and may then be replaced by a thumbnail URL.
		if (!set_img && ("Poster".equals(_category))) {
			movie.setPosterURL(_poster.get("URL").getTextValue());

			JsonNode _thumbnails = _poster.findValue("Thumbnail");
			MoviePoster _moviePoster = new MoviePoster();

			_moviePoster.setMovieId(movie.getId());

			if (_thumbnails != null && _thumbnails.isArray()) {
				for (JsonNode thumb :
						_thumbnails) {

					int curHeight = 0;
					JsonNode curHeightNode = thumb.get("Height");
					if (curHeightNode != null) {
						curHeight = curHeightNode.getValueAsInt();
					}

					int curWidth = 0;
					JsonNode curWidthNode = thumb.get("Width");
					if (curWidthNode != null) {
						curWidth = curWidthNode.getValueAsInt();
					}

					// Square thumbnails are excluded

					JsonNode imgUrl = thumb.get("URL");

					// Width and height default to 0, so a thumbnail with neither dimension counts
					// as square and is skipped.
					if (curWidth == curHeight) {
						continue;
					}

					// Keep the largest thumbnail that is not served from the thumbnail host
					if ((_moviePoster.getDimensionX() == null || _moviePoster.getDimensionX() <= curWidth)
							&&
							(_moviePoster.getDimensionY() == null || _moviePoster.getDimensionY() <= curHeight) &&
							(imgUrl != null && !imgUrl.getTextValue().startsWith("http://thumbs.media.example/"))) {

						if (imgUrl != null) {
							_moviePoster.setUrl(imgUrl.getTextValue());
						}

						// A candidate must match or exceed both kept dimensions. Example:
						// thumbnails 100x150, 300x300 and 200x300 keep 200x300, because the square
						// one is skipped.
						_moviePoster.setDimensionX(curWidth);
						_moviePoster.setDimensionY(curHeight);

					}
				}

				// set_img becomes true either way, so a Poster item with a thumbnail array ends
				// the search even when no thumbnail qualified; without an array set_img stays
				// false and a later Poster item can overwrite the URL.
				if (_moviePoster.getUrl() != null) {
					movie.setPosterURL(_moviePoster.getUrl());

					set_img = true;
				} else {
					Log.e("Cinema", "Did not find poster for movie " + movie.getTitle() + " Sticking with img : " + movie.getPosterURL());
					set_img = true;
				}

			}
			Log.e("Cinema", "Set movie poster as :" + movie.getPosterURL());

		} else if ("Trailer".equals(_category) && _poster.has("RandName")) {
			// A Trailer item is used only if it has RandName, and a later one overwrites an
			// earlier one.
			movie.setTrailerURl(_poster.get("RandName").getTextValue());
		}
		return set_img;
	}

	@Override
	protected QueryBuilder order(QueryBuilder original) {
		// Cached movies are listed by alternative title, ascending.
		return original.orderAsc(MovieDao.Properties.AltTitle);
	}

	@Override
	public String getFilterAndOffsetParams(Resources resources) {

		// Turns offset and limit into a 1-based page number: offset 0 with limit 10 gives page 1,
		// offset 20 gives ceil(2)+1 = 3, and offset 15 rounds up to page 3 as well.
		int offset = getOffset();
		int limit = getLimit();
		return new StringBuilder(resources.getString(R.string.cinema_page_num))
				.append((int) (Math.ceil(offset/(float)limit)) + 1).append("&")
				.append(resources.getString(R.string.cinema_entries_per_page))
				.append(limit).toString();
	}
}
