package pt.sapo.mobile.android.sapokit.parse.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.mobile.android.sapokit.parse.ParserObject;
import pt.sapo.mobile.android.sapokit.parse.ParserUtils;

/**
 * JSON becomes initialized items (keys in upper camel case), and a fault body becomes a fault
 * string instead of an object.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonToPojoTest {

	public static class Movie implements ResultItem {
		String title;
		int year;
		transient String label;

		@Override
		public void initialize() {
			label = title + " (" + year + ")";
		}
	}

	public static class Movies implements ResultsArrayList<Movie> {
		List<Movie> items;

		@Override
		public List<Movie> getItems() {
			return items;
		}
	}

	private static final String RIO = "{\"Title\":\"Rio\",\"Year\":2011}";
	private static final String UP = "{\"Title\":\"Up\",\"Year\":2009}";

	@Test
	public void objectsAndArraysBecomeInitializedItems() throws JSONException {
		JsonToPojo parser = JsonToPojo.getInstance();

		ParserObject<Movie> one = parser.transformObject(RIO, Movie.class, true, true);
		assertTrue(one.isResult());
		assertNull(one.getFaultString());
		assertEquals("Rio (2011)", one.getParsedObject().label);

		ParserObject<ArrayList<Movie>> listed = parser.transformArray("{\"Items\":[" + RIO + "," + UP + "]}",
				Movies.class, Movie.class, true, true);
		assertTrue(listed.isResult());
		assertEquals(2, listed.getParsedObject().size());
		assertEquals("Up (2009)", listed.getParsedObject().get(1).label);

		ParserObject<List<Movie>> bare = parser.transformAnonymousArray("[" + UP + "]", Movie[].class, true);
		assertTrue(bare.isResult());
		assertEquals("Up (2009)", bare.getParsedObject().get(0).label);
	}

	@Test
	public void faultBodiesAreReportedNotParsed() throws JSONException {
		ParserObject<Movie> failed = JsonToPojo.getInstance().transformObject(
				"{\"fault\":{\"faultstring\":\"No such movie\"}}", Movie.class, true, true);
		assertFalse(failed.isResult());
		assertNull(failed.getParsedObject());
		assertEquals("No such movie", failed.getFaultString());

		assertEquals("404", ParserUtils.validateResponse("{\"error\":{\"httpCode\":404}}"));
		assertEquals("bus", ParserUtils.validateResponse(
				"{\"fault\":{\"faultstring\":\"bus\"},\"error\":{\"httpCode\":500}}"));
		assertNull(ParserUtils.validateResponse(RIO));
		assertNull(ParserUtils.validateResponse("[" + RIO + "]"));
	}
}
