/*
 * Checks DatetimeUtils against fixed instants built by tokyo(), which clears the Calendar first so
 * the current seconds and milliseconds don't leak in. Date ints and formatted dates follow the
 * zone that is passed in. Countdowns show remaining time as zero-filled hours and minutes.
 */
package com.quatera.school.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DatetimeUtilsTest {
	private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private static long tokyo(int year, int month, int day, int hour, int minute) {
		final Calendar c = Calendar.getInstance(TOKYO);
		c.clear();
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void datesFollowTheTimeZone() {
		// 23:30 in Tokyo on Jan 31 is 14:30 UTC (UTC+9), and one hour later it is already Feb 1 in
		// Tokyo.
		final long lateJan31 = tokyo(2024, Calendar.JANUARY, 31, 23, 30);
		assertEquals(20240131, DatetimeUtils.formatDateInt(TOKYO, lateJan31));
		assertEquals(20240201, DatetimeUtils.formatDateInt(TOKYO, lateJan31 + TimeUnit.HOURS.toMillis(1)));
		assertEquals("1/31 23:30", DatetimeUtils.formatDateAsMilliSec("M/d HH:mm", TOKYO, lateJan31));
		// Server times are seconds.
		assertEquals("2024/01/31 14:30:00", DatetimeUtils.formatDate(UTC, TimeUnit.MILLISECONDS.toSeconds(lateJan31)));

		// With a last argument of 1, crossing one midnight two minutes apart counts as a change;
		// with 2, the same pair gives false.
		assertTrue(DatetimeUtils.isDateChanged(TOKYO, tokyo(2024, Calendar.MAY, 1, 23, 59), tokyo(2024, Calendar.MAY, 2, 0, 1), 1));
		assertFalse(DatetimeUtils.isDateChanged(TOKYO, tokyo(2024, Calendar.MAY, 1, 0, 1), tokyo(2024, Calendar.MAY, 1, 23, 59), 1));
		assertFalse(DatetimeUtils.isDateChanged(TOKYO, tokyo(2024, Calendar.MAY, 1, 23, 59), tokyo(2024, Calendar.MAY, 2, 0, 1), 2));
	}

	@Test
	public void countdownsAreZeroFilledHoursAndMinutes() {
		// 90 minutes 59 seconds shows as 01:30, because the seconds are dropped, not rounded.
		assertEquals("01:30", DatetimeUtils.toTimeFormat(TimeUnit.MINUTES.toMillis(90) + 59000));
		// Hours run past 24 instead of wrapping.
		assertEquals("26:00", DatetimeUtils.toTimeFormat(TimeUnit.HOURS.toMillis(26)));
		// Negative remaining time clamps to 00:00.
		assertEquals("00:00", DatetimeUtils.toTimeFormat(-1000));

		final long now = System.currentTimeMillis();
		// The 30 extra seconds absorb time that passes before the call, so 125 minutes still shows
		// as 02:05.
		assertEquals("02:05", DatetimeUtils.formatRestTime(now + TimeUnit.MINUTES.toMillis(125) + 30000));
		assertEquals("00:00", DatetimeUtils.formatRestTime(now - 1000));
		final long rest = DatetimeUtils.getRestTime(now + 10000);
		// Remaining time is measured at the moment of the call, so it cannot exceed the 10 seconds
		// set.
		assertTrue(rest > 0 && rest <= 10000);
	}
}
