/*
 * Tests FullMoonList.getFullMoonDates, which fills day-of-month and local time arrays for a
 * month's full moons and returns how many it found. moons sets the default time zone around each
 * call and restores it in finally, so the zone leaks into no other test. The cases cover two moons
 * in one month, a moon moved into the previous year by a negative offset, a month with none, and
 * summer time.
 */
package fennenix.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * FullMoonList.getFullMoonDates, the public call.
 */
public class FullMoonListTest {
	static int moons(String zone, int year, int month, int[] dates, String[] times) {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		try {
			Calendar c = Calendar.getInstance();
			// Only year, month and day 1 are set; the time of day stays at the current one.
			c.set(year, month, 1);
			return FullMoonList.getFullMoonDates(c, dates, times);
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void findsTheMonthsFullMoons() {
		// -99 marks slots the call should leave unwritten.
		int[] dates = { -99, -99 };
		String[] times = new String[2];
		assertEquals(2, moons("UTC", 2020, Calendar.OCTOBER, dates, times));
		assertArrayEquals(new int[] { 1, 31 }, dates);
		assertArrayEquals(new String[] { "21:06", "14:51" }, times);
		dates = new int[] { -99, -99 };
		assertEquals(1, moons("UTC", 2026, Calendar.DECEMBER, dates, times));
		assertEquals(24, dates[0]);
		// With only one moon, the second slot keeps its -99.
		assertEquals(-99, dates[1]);
	}

	@Test
	public void shiftsByTheZoneOffsetAcrossTheYear() {
		int[] dates = { -99, -99 };
		String[] times = new String[2];
		// "2048 01 01 06:58" is 20:58 on 31 December 2047 at -10 hours
		assertEquals(2, moons("Pacific/Honolulu", 2047, Calendar.DECEMBER, dates, times));
		assertArrayEquals(new int[] { 2, 31 }, dates);
		// 06:58 UTC minus 10 hours is 20:58 on the day before, so a moon of the next year is
		// counted in this month.
		assertEquals("20:58", times[1]);
		assertEquals(1, moons("Pacific/Honolulu", 2048, Calendar.JANUARY, dates, times));
		// A month with no full moon returns 0; times is passed as null here.
		assertEquals(0, moons("UTC", 2070, Calendar.JANUARY, dates, null));
	}

	@Test
	public void addsDaylightSavingInSummer() {
		int[] dates = { -99, -99 };
		String[] times = new String[2];
		// "2027 04 20 22:30" is 00:30 on 21 April in Berlin's summer time (+2 hours)
		assertEquals(1, moons("Europe/Berlin", 2027, Calendar.APRIL, dates, times));
		assertEquals(21, dates[0]);
		assertEquals("00:30", times[0]);
	}
}
