package pt.sapo.mobile.android.sapokit.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Index buckets for alphabetic lists, and date texts turned into epoch milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PojoUtilsTest {

	/** 2014-05-01 09:00 UTC. */
	private static final String MAY_FIRST = "1398934800000";

	@Test
	public void entriesFallInLetterNumberOrSpecialBuckets() {
		assertEquals("A", PojoUtils.getIndexer("Avatar"));
		assertEquals(PojoUtils.INDEXER_NUMBER, PojoUtils.getIndexer("300"));
		assertEquals(PojoUtils.INDEXER_SPECIAL_CHARACTER, PojoUtils.getIndexer("(500) Days"));
	}

	@Test
	public void datesBecomeTimestampsTryingEachPattern() {
		// The seven-digit fraction is a fraction of a second: half a second after May first.
		assertEquals("1398934800500", PojoUtils.translateXMLGregorianCalendarToTimestampString(
				"2014-05-01T10:00:00.5000000+0100", null));

		// The pattern-list call replaces the formatter the two-pattern call keeps, so that one
		// goes first to have its fallback tried.
		assertEquals(MAY_FIRST, PojoUtils.safeOptimizedTranslateXMLGregorianCalendarToTimestampString(
				"2014-05-01 09:00 +0000", "dd/MM/yyyy HH:mm Z", "yyyy-MM-dd HH:mm Z", null));
		assertNull(PojoUtils.safeOptimizedTranslateXMLGregorianCalendarToTimestampString(
				"soon", "dd/MM/yyyy HH:mm Z", "yyyy-MM-dd HH:mm Z", null));

		String[] patterns = { "dd/MM/yyyy HH:mm Z", "yyyy-MM-dd HH:mm Z" };
		assertEquals(MAY_FIRST, PojoUtils.safeTranslateXMLGregorianCalendarToTimestampString(
				"2014-05-01 09:00 +0000", patterns, Locale.ENGLISH));
		assertNull(PojoUtils.safeTranslateXMLGregorianCalendarToTimestampString("soon", patterns, null));
	}
}
