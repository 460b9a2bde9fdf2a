// Stand-in: the small data set the cinema API stand-in answers from (districts, theaters, films, programme, box office).
package standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Films come in versions (VP dubbed, VO original); each version has its own id, and the programme
 * says which theater shows which version. Release dates are whole cinema weeks away from the
 * current one; sessions run every day from today to the end of the cinema week.
 */
public final class CinemaData {

	/** The device time zone the app reads the dates in. */
	public static final ZoneId ZONE = ZoneId.of("Europe/Lisbon");

	public static final int DIRECTOR = 2;
	public static final int ACTOR = 21;
	public static final int WRITER = 5;

	public static final class Theater {
		public final long id;
		public final String name;
		public final String districtId;
		public final String address;
		public final String phone;
		public final String email;
		public final String site;
		public final double latitude;
		public final double longitude;

		Theater(long id, String name, String districtId, String street, String phone, String site,
				double latitude, double longitude) {
			this.id = id;
			this.name = name;
			this.districtId = districtId;
			this.address = street + ", " + DISTRICTS.get(districtId);
			this.phone = phone;
			this.email = site.substring(site.lastIndexOf('/') + 1) + "@cinemas.example";
			this.site = site;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public static final class Credit {
		public final long personId;
		public final String name;
		public final int roleId;

		Credit(long personId, String name, int roleId) {
			this.personId = personId;
			this.name = name;
			this.roleId = roleId;
		}
	}

	public static final class Film {
		public final String title;
		public final String altTitle;
		public final String rating;
		public final int runtime;
		public final String genre;
		public final String country;
		public final String ageRating;
		/** Release week relative to the current cinema week: 0 this week, -1 last week, 1 next week. */
		public final int releaseWeek;
		public final String trailer;
		public final String synopsis;
		public final List<Credit> credits;
		public final List<Version> versions = new ArrayList<Version>();

		Film(String title, String altTitle, String rating, int runtime, String genre, String country,
				String ageRating, int releaseWeek, String trailer, String synopsis, Credit... credits) {
			this.title = title;
			this.altTitle = altTitle;
			this.rating = rating;
			this.runtime = runtime;
			this.genre = genre;
			this.country = country;
			this.ageRating = ageRating;
			this.releaseWeek = releaseWeek;
			this.trailer = trailer;
			this.synopsis = synopsis;
			this.credits = Arrays.asList(credits);
		}

		/** VP where the film has one, else VO. */
		public Version main() {
			for (Version v : versions) {
				if ("VP".equals(v.abbr)) {
					return v;
				}
			}
			return versions.get(0);
		}

		public LocalDate releaseDate(LocalDate today) {
			return cinemaWeek(today).plusWeeks(releaseWeek);
		}
	}

	public static final class Version {
		public final long id;
		public final String abbr;
		public final Film film;

		Version(long id, String abbr, Film film) {
			this.id = id;
			this.abbr = abbr;
			this.film = film;
		}

		public boolean isMain() {
			return film.main() == this;
		}
	}

	public static final class BoxOffice {
		public final long versionId;
		public final String value;

		BoxOffice(long versionId, String value) {
			this.versionId = versionId;
			this.value = value;
		}
	}

	/** The app's district ids ("00" is the app's "all" and names no district). */
	public static final Map<String, String> DISTRICTS = new LinkedHashMap<String, String>();

	public static final List<Theater> THEATERS = new ArrayList<Theater>();

	public static final List<Film> FILMS = new ArrayList<Film>();

	/** Version id to version. */
	public static final Map<Long, Version> VERSIONS = new LinkedHashMap<Long, Version>();

	/** Theater id to the version ids it shows this cinema week. */
	public static final Map<Long, List<Long>> PROGRAMME = new LinkedHashMap<Long, List<Long>>();

	/** Last weekend's box office, highest first. */
	public static final List<BoxOffice> BOX_OFFICE = new ArrayList<BoxOffice>();

	/** Daily session times; each theater and version pair shifts them by 0, 10 or 20 minutes. */
	private static final LocalTime[] DAILY_SLOTS = { LocalTime.of(14, 0), LocalTime.of(16, 30), LocalTime.of(19, 0),
			LocalTime.of(21, 30) };

	static {
		String[] districts = { "01", "Aveiro", "02", "Beja", "03", "Braga", "04", "Bragança", "05", "Castelo Branco",
				"06", "Coimbra", "07", "Évora", "08", "Faro", "09", "Guarda", "10", "Leiria", "11", "Lisboa", "12",
				"Portalegre", "13", "Porto", "14", "Santarém", "15", "Setúbal", "16", "Viana do Castelo", "17",
				"Vila Real", "18", "Viseu", "31", "Madeira", "32", "Açores" };
		for (int i = 0; i < districts.length; i += 2) {
			DISTRICTS.put(districts[i], districts[i + 1]);
		}

		THEATERS.add(new Theater(1, "Cinema Avenida", "11", "Avenida da Liberdade 100, 1250-001", "213000001",
				"http://cinemas.example/avenida", 38.7205, -9.1457));
		THEATERS.add(new Theater(2, "Cinema Tejo", "11", "Rua do Tejo 20, 1100-001", "213000002",
				"http://cinemas.example/tejo", 38.7077, -9.1366));
		THEATERS.add(new Theater(3, "Cinema Ribeira", "13", "Cais da Ribeira 5, 4050-001", "223000003",
				"http://cinemas.example/ribeira", 41.1407, -8.6130));
		THEATERS.add(new Theater(4, "Cinema Boavista", "13", "Avenida da Boavista 300, 4100-001", "223000004",
				"http://cinemas.example/boavista", 41.1579, -8.6291));
		THEATERS.add(new Theater(5, "Cinema Sé", "03", "Largo da Sé 1, 4700-001", "253000005",
				"http://cinemas.example/se", 41.5500, -8.4270));

		film(new long[] { 101, 102 }, new String[] { "VP", "VO" }, new Film("The Little Dragon", "O Pequeno Dragão",
				"3.5", 92, "Animação", "EUA", "M/6", 0, "trailer101",
				"Um pequeno dragão que não sabe voar parte à procura da montanha onde nasceu.",
				new Credit(900, "Ana Lima", DIRECTOR), new Credit(901, "Bruno Costa", ACTOR),
				new Credit(902, "Carla Dias", ACTOR), new Credit(903, "Diogo Reis", WRITER)));
		film(new long[] { 111 }, new String[] { "VO" }, new Film("Night Train", "Comboio da Noite", "4.0", 118,
				"Drama", "França", "M/12", -3, "trailer111",
				"Dois desconhecidos partilham um compartimento numa viagem de Paris a Lisboa.",
				new Credit(910, "Pierre Martin", DIRECTOR), new Credit(911, "Julie Bernard", ACTOR),
				new Credit(912, "Luc Moreau", ACTOR)));
		film(new long[] { 121 }, new String[] { "VO" }, new Film("Red Horizon", "Horizonte Vermelho", "3.0", 126,
				"Acção", "EUA", "M/14", -1, "trailer121",
				"Uma piloto de resgate enfrenta uma tempestade de areia para salvar a sua equipa.",
				new Credit(920, "John Carter", DIRECTOR), new Credit(921, "Emma Stone", ACTOR),
				new Credit(922, "Ray Hill", ACTOR)));
		film(new long[] { 131, 132 }, new String[] { "VP", "VO" }, new Film("Travelling Bears", "Os Ursos Viajantes",
				"3.0", 85, "Animação", "Reino Unido", "M/4", -2, "trailer131",
				"Três ursos fogem do jardim zoológico e dão a volta ao mundo num balão.",
				new Credit(930, "Sarah Green", DIRECTOR), new Credit(931, "Tom Black", ACTOR)));
		film(new long[] { 141 }, new String[] { "VO" }, new Film("O Silêncio do Mar", "O Silêncio do Mar", "4.5", 101,
				"Drama", "Portugal", "M/12", 0, "trailer141",
				"Um faroleiro dos Açores recebe a visita inesperada da filha que não vê há vinte anos.",
				new Credit(940, "Rita Sousa", DIRECTOR), new Credit(941, "Miguel Santos", ACTOR),
				new Credit(942, "Joana Faria", ACTOR)));
		film(new long[] { 151 }, new String[] { "VO" }, new Film("Rio Acima", "Rio Acima", "3.5", 78, "Documentário",
				"Portugal", "M/6", -4, null,
				"Uma viagem pelo Douro, da foz à nascente, com as pessoas que vivem do rio.",
				new Credit(950, "Pedro Alves", DIRECTOR)));
		film(new long[] { 161 }, new String[] { "VO" }, new Film("Lost Signal", "Sinal Perdido", "3.5", 112,
				"Ficção Científica", "EUA", "M/12", 1, "trailer161",
				"A tripulação de uma estação espacial deixa de ouvir a Terra.",
				new Credit(960, "Kate Moon", DIRECTOR), new Credit(961, "Ian Shaw", ACTOR)));
		film(new long[] { 171, 172 }, new String[] { "VP", "VO" }, new Film("The Clockwork Fox", "A Raposa de Corda",
				"4.0", 90, "Animação", "Espanha", "M/6", 2, "trailer171",
				"Uma raposa mecânica ganha vida na oficina de um relojoeiro.",
				new Credit(970, "Lucía Pérez", DIRECTOR), new Credit(971, "Marta Gil", ACTOR)));

		programme(1, 101, 102, 111, 121, 141);
		programme(2, 111, 131, 132, 141);
		programme(3, 101, 121, 141, 151);
		programme(4, 102, 111, 131);
		programme(5, 101, 121);

		BOX_OFFICE.add(new BoxOffice(131, "254321.0"));
		BOX_OFFICE.add(new BoxOffice(121, "198765.5"));
		BOX_OFFICE.add(new BoxOffice(111, "143210.0"));
		BOX_OFFICE.add(new BoxOffice(151, "65432.0"));
	}

	private CinemaData() {
	}

	private static void film(long[] ids, String[] abbrs, Film film) {
		for (int i = 0; i < ids.length; i++) {
			Version version = new Version(ids[i], abbrs[i], film);
			film.versions.add(version);
			VERSIONS.put(version.id, version);
		}
		FILMS.add(film);
	}

	private static void programme(long theaterId, long... versionIds) {
		List<Long> ids = new ArrayList<Long>();
		for (long id : versionIds) {
			ids.add(id);
		}
		PROGRAMME.put(theaterId, ids);
	}

	public static ZonedDateTime now() {
		return ZonedDateTime.now(ZONE);
	}

	/** Thursday of the cinema week holding the day. */
	public static LocalDate cinemaWeek(LocalDate day) {
		return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY));
	}

	public static Theater theater(long id) {
		for (Theater t : THEATERS) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	public static List<Version> versionsShownAt(Theater theater) {
		List<Version> shown = new ArrayList<Version>();
		List<Long> ids = PROGRAMME.get(theater.id);
		if (ids != null) {
			for (Long id : ids) {
				shown.add(VERSIONS.get(id));
			}
		}
		return shown;
	}

	public static boolean shows(Theater theater, Version version) {
		List<Long> ids = PROGRAMME.get(theater.id);
		return ids != null && ids.contains(version.id);
	}

	/**
	 * The sessions of one version at one theater: the daily slots from today to the Wednesday that
	 * ends the cinema week, plus one session 20 to 25 minutes from now so that "now" always has one.
	 */
	public static List<LocalDateTime> sessions(Theater theater, Version version, ZonedDateTime now) {
		if (!shows(theater, version)) {
			return Collections.emptyList();
		}
		LocalDate today = now.toLocalDate();
		LocalDate lastDay = cinemaWeek(today).plusDays(6);
		long shift = ((theater.id + version.id) % 3) * 10;

		TreeSet<LocalDateTime> times = new TreeSet<LocalDateTime>();
		for (LocalDate day = today; !day.isAfter(lastDay); day = day.plusDays(1)) {
			for (LocalTime slot : DAILY_SLOTS) {
				times.add(day.atTime(slot).plusMinutes(shift));
			}
		}
		LocalDateTime soon = now.toLocalDateTime().truncatedTo(ChronoUnit.MINUTES);
		soon = soon.plusMinutes(20 + (5 - soon.getMinute() % 5) % 5);
		times.add(soon);

		return new ArrayList<LocalDateTime>(times);
	}
}
