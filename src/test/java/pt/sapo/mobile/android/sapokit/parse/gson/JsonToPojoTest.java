/*
 * Tests JsonToPojo, a single instance built from a Gson naming policy and type adapters, using a
 * ResultItem Movie and a list wrapper Movies. With the flags set to true, parsed objects come back
 * in a ParserObject with initialize() already run. A body holding a fault object gives isResult
 * false, no object and the fault string. ParserUtils.validateResponse is also checked for what it
 * returns on faults and on errors.
 */
package pt.sapo.mobile.android.sapokit.parse.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.sapokit.parse.ParserObject;
import pt.sapo.mobile.android.sapokit.parse.ParserUtils;

/**
 * JSON becomes initialized items (keys in upper camel case, through the first caller's type
 * adapters), and a fault body becomes a fault string instead of an object.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonToPojoTest {

	public static class Movie implements ResultItem {
		String title;
		int year;
		Date premiere;
		/**
		 * Transient, so Gson never fills it. Only initialize() sets it, which makes a non-null
		 * label proof that initialization ran.
		 */
		transient String label;

		@Override
		public void initialize() {
			label = title + " (" + year + ")";
		}
	}

	public static class Movies implements ResultsArrayList<Movie> {
		/**
		 * Filled from the JSON key Items under the upper camel case policy.
		 */
		List<Movie> items;

		@Override
		public List<Movie> getItems() {
			return items;
		}
	}

	/** Reads "dd/MM/yyyy" dates, which Gson's own date adapter refuses. */
	private static final JsonDeserializer<Date> DAY = new JsonDeserializer<Date>() {
		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			try {
				return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(json.getAsString());
			} catch (ParseException e) {
				throw new JsonParseException(e);
			}
		}
	};

	/**
	 * Every test asks with the same settings first: the single instance is built from the first
	 * caller's naming policy and type adapters.
	 */
	private static JsonToPojo parser() {
		// Date.class and DAY sit at the same index, so DAY reads every Date field.
		return JsonToPojo.getInstance(FieldNamingPolicy.UPPER_CAMEL_CASE, Arrays.<Type>asList(Date.class),
				Arrays.<Object>asList(DAY));
	}

	private static final String RIO = "{\"Title\":\"Rio\",\"Year\":2011}";
	private static final String UP = "{\"Title\":\"Up\",\"Year\":2009}";

	@Test
	public void objectsAndArraysBecomeInitializedItems() throws JSONException {
		JsonToPojo parser = parser();

		// With UPPER_CAMEL_CASE, the keys Title and Year fill the fields title and year.
		ParserObject<Movie> one = parser.transformObject(RIO, Movie.class, true, true);
		assertTrue(one.isResult());
		assertNull(one.getFaultString());
		assertEquals("Rio (2011)", one.getParsedObject().label);

		// The wrapper class gives the outer shape and Movie.class gives the item type. The items
		// come back as an ArrayList in JSON order, so index 1 is Up.
		ParserObject<ArrayList<Movie>> listed = parser.transformArray("{\"Items\":[" + RIO + "," + UP + "]}",
				Movies.class, Movie.class, true, true);
		assertTrue(listed.isResult());
		assertEquals(2, listed.getParsedObject().size());
		assertEquals("Up (2009)", listed.getParsedObject().get(1).label);

		// A top-level array with no wrapper is read as Movie[] and returned as a list.
		ParserObject<List<Movie>> bare = parser.transformAnonymousArray("[" + UP + "]", Movie[].class, true);
		assertTrue(bare.isResult());
		assertEquals("Up (2009)", bare.getParsedObject().get(0).label);

		// Unchecked, an empty body or a JSON null parses to no list.
		assertNull(parser.transformAnonymousArray("", Movie[].class, false).getParsedObject());
		assertNull(parser.transformAnonymousArray("null", Movie[].class, false).getParsedObject());
	}

	@Test
	public void theFirstCallersTypeAdaptersApply() throws JSONException {
		Movie movie = parser().transformObject("{\"Title\":\"Rio\",\"Premiere\":\"20/03/2015\"}", Movie.class,
				true, true).getParsedObject();
		// Formatting back gives the same text only because DAY parsed "20/03/2015" as a day, month
		// and year.
		assertEquals("20/03/2015", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(movie.premiere));
		// A later getInstance without arguments returns the same object that parser() built.
		assertSame(parser(), JsonToPojo.getInstance());
	}

	@Test
	public void faultBodiesAreReportedNotParsed() throws JSONException {
		ParserObject<Movie> failed = parser().transformObject(
				"{\"fault\":{\"faultstring\":\"No such movie\"}}", Movie.class, true, true);
		assertFalse(failed.isResult());
		assertNull(failed.getParsedObject());
		assertEquals("No such movie", failed.getFaultString());

		// With no fault present, the error's httpCode comes back as text.
		assertEquals("404", ParserUtils.validateResponse("{\"error\":{\"httpCode\":404}}"));
		// When both are present, the fault string is returned instead of the error code.
		assertEquals("bus", ParserUtils.validateResponse(
				"{\"fault\":{\"faultstring\":\"bus\"},\"error\":{\"httpCode\":500}}"));
		assertNull(ParserUtils.validateResponse(RIO));
		// A plain object or array with neither key validates to null.
		assertNull(ParserUtils.validateResponse("[" + RIO + "]"));
	}
}
