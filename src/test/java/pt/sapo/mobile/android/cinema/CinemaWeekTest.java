package pt.sapo.mobile.android.cinema;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A cinema week runs from Thursday 00:00 to Wednesday night; every moment of it gives the same
 * Thursday, so callers can compare weeks by equality.
 */
public class CinemaWeekTest {

	@Test
	public void everyMomentOfTheWeekGivesItsThursday() {
		// Midnight on a Thursday maps to itself.
		Date thursday = date(2026, Calendar.DECEMBER, 10, 0, 0);
		assertEquals(thursday, Utils.getCinemaWeek(thursday));
		assertEquals(thursday, Utils.getCinemaWeek(date(2026, Calendar.DECEMBER, 12, 21, 30)));
		assertEquals(thursday, Utils.getCinemaWeek(date(2026, Calendar.DECEMBER, 16, 23, 59)));
		// 23:59 on the Wednesday is still this week. 00:01 the next day already gives the next
		// Thursday, seven days on.
		assertEquals(date(2026, Calendar.DECEMBER, 17, 0, 0), Utils.getCinemaWeek(date(2026, Calendar.DECEMBER, 17, 0, 1)));
	}

	private static Date date(int year, int month, int day, int hour, int minute) {
		// Months are zero-based like the Calendar constants, and the time is in the default zone.
		return new GregorianCalendar(year, month, day, hour, minute).getTime();
	}
}
