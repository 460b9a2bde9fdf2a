/*
 * Exercises PojoUtils' index buckets and its conversion of date text into epoch-millisecond
 * strings. The tests cover the single-pattern, two-pattern and pattern-array variants. The last
 * two give null when no pattern matches. A two-thread test checks that concurrent parses never get
 * each other's result.
 */
package pt.sapo.mobile.android.sapokit.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Index buckets for alphabetic lists, and date texts turned into epoch milliseconds, each with its
 * own patterns, also from two threads at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PojoUtilsTest {

	/** 2014-05-01 09:00 UTC. */
	private static final String MAY_FIRST = "1398934800000";

	@Test
	public void entriesFallInLetterNumberOrSpecialBuckets() {
		assertEquals("A", PojoUtils.getIndexer("Avatar"));
		// Text starting with a digit goes to INDEXER_NUMBER; text starting with another non-letter
		// goes to INDEXER_SPECIAL_CHARACTER.
		assertEquals(PojoUtils.INDEXER_NUMBER, PojoUtils.getIndexer("300"));
		assertEquals(PojoUtils.INDEXER_SPECIAL_CHARACTER, PojoUtils.getIndexer("(500) Days"));
	}

	@Test
	public void twoThreadsParseAtOnceEachItsOwnDate() throws InterruptedException {
		final AtomicReference<String> wrong = new AtomicReference<String>();
		Thread other = new Thread() {
			@Override
			public void run() {
				// 10:00 at +0100 is 09:00 UTC, the same instant as MAY_FIRST.
				parseRepeatedly("2014-05-01T10:00:00.000+0100", MAY_FIRST, wrong);
			}
		};
		other.start();
		// 2015-03-20 is 16514 days after the epoch, and 16514 × 86400 s plus 21.5 h gives
		// 1426887000 s, which is 1426887000000 ms.
		parseRepeatedly("2015-03-20T21:30:00.000+0000", "1426887000000", wrong);
		other.join();
		assertNull(wrong.get());
	}

	/**
	 * Makes 2000 conversions and keeps the last mismatch or exception in wrong, so a single bad
	 * parse fails the test.
	 */
	private static void parseRepeatedly(String date, String timestamp, AtomicReference<String> wrong) {
		for (int i = 0; i < 2000; i++) {
			try {
				String parsed = PojoUtils.translateXMLGregorianCalendarToTimestampString(date, null);
				if (!timestamp.equals(parsed)) {
					wrong.set(date + " gave " + parsed);
				}
			} catch (RuntimeException e) {
				wrong.set(date + " threw " + e);
			}
		}
	}

	@Test
	public void datesBecomeTimestampsTryingEachPattern() {
		// The seven-digit fraction is a fraction of a second: half a second after May first.
		assertEquals("1398934800500", PojoUtils.translateXMLGregorianCalendarToTimestampString(
				"2014-05-01T10:00:00.5000000+0100", null));

		// The first pattern does not fit this text, so the second one parses it.
		assertEquals(MAY_FIRST, PojoUtils.safeOptimizedTranslateXMLGregorianCalendarToTimestampString(
				"2014-05-01 09:00 +0000", "dd/MM/yyyy HH:mm Z", "yyyy-MM-dd HH:mm Z", null));
		assertNull(PojoUtils.safeOptimizedTranslateXMLGregorianCalendarToTimestampString(
				"soon", "dd/MM/yyyy HH:mm Z", "yyyy-MM-dd HH:mm Z", null));

		String[] patterns = { "dd/MM/yyyy HH:mm Z", "yyyy-MM-dd HH:mm Z" };
		assertEquals(MAY_FIRST, PojoUtils.safeTranslateXMLGregorianCalendarToTimestampString(
				"2014-05-01 09:00 +0000", patterns, Locale.ENGLISH));
		assertNull(PojoUtils.safeTranslateXMLGregorianCalendarToTimestampString("soon", patterns, null));

		// Each call parses with its own patterns, whatever patterns the calls before it used.
		assertEquals(MAY_FIRST, PojoUtils.translateXMLGregorianCalendarToTimestampString(
				"01/05/2014 09:00 +0000", "dd/MM/yyyy HH:mm Z", null));
		assertEquals(MAY_FIRST, PojoUtils.translateXMLGregorianCalendarToTimestampString(
				"2014-05-01 09:00 +0000", "yyyy-MM-dd HH:mm Z", null));
		// Only the second pattern fits, so its MM/dd order reads 05/01 as May first.
		assertEquals(MAY_FIRST, PojoUtils.safeOptimizedTranslateXMLGregorianCalendarToTimestampString(
				"05/01/2014 09:00 +0000", "yyyy-MM-dd HH:mm Z", "MM/dd/yyyy HH:mm Z", null));
	}
}
