package com.quatera.school.logic;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and time helpers. Server times are epoch seconds; times on the client side (now, rest
 * times, durations) are milliseconds. Each method says which one it takes.
 */
public class DatetimeUtils {
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	private DatetimeUtils() {
	}

	/**
	 * Server time in seconds as "yyyy/MM/dd HH:mm:ss" in the default time zone, for logs.
	 */
	public static String formatDate(long epochSeconds) {
		return formatDate(TimeZone.getDefault(), epochSeconds);
	}

	/**
	 * Server time in seconds as "yyyy/MM/dd HH:mm:ss" in timeZone.
	 */
	public static String formatDate(TimeZone timeZone, long epochSeconds) {
		return formatDateAsMilliSec(DATE_FORMAT, timeZone, TimeUnit.SECONDS.toMillis(epochSeconds));
	}

	/**
	 * Time in milliseconds in the SimpleDateFormat pattern, e.g. "MM/dd HH:mm", in timeZone.
	 */
	public static String formatDateAsMilliSec(String pattern, TimeZone timeZone, long epochMillis) {
		final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(timeZone);
		return format.format(new Date(epochMillis));
	}

	/**
	 * Calendar date of a time in milliseconds in timeZone as yyyyMMdd, e.g. 20240131. Equal
	 * values mean the same day.
	 */
	public static int formatDateInt(TimeZone timeZone, long epochMillis) {
		final Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(epochMillis);
		return calendar.get(Calendar.YEAR) * 10000
				+ (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Milliseconds from now until targetMillis; negative once it has passed.
	 */
	public static long getRestTime(long targetMillis) {
		return targetMillis - System.currentTimeMillis();
	}

	/**
	 * Countdown from now until targetMillis as "HH:mm" (see toTimeFormat); "00:00" once it has
	 * passed.
	 */
	public static String formatRestTime(long targetMillis) {
		return toTimeFormat(getRestTime(targetMillis));
	}

	/**
	 * A duration in milliseconds as zero-filled "HH:mm", whole minutes rounded down; hours are not
	 * capped at 24. A negative duration gives "00:00".
	 */
	public static String toTimeFormat(long durationMillis) {
		if (durationMillis <= 0) {
			return "00:00";
		}
		final long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
		final long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60;
		return String.format(Locale.US, "%02d:%02d", hours, minutes);
	}

	/**
	 * True when the calendar date in timeZone has moved on by at least days days from lastMillis
	 * to nowMillis, e.g. 23:59 to 00:00 the next day counts as one day.
	 */
	public static boolean isDateChanged(TimeZone timeZone, long lastMillis, long nowMillis, int days) {
		return getDayNumber(timeZone, nowMillis) - getDayNumber(timeZone, lastMillis) >= days;
	}

	/**
	 * Days since the epoch of the local date in timeZone.
	 */
	private static long getDayNumber(TimeZone timeZone, long epochMillis) {
		final long dayMillis = TimeUnit.DAYS.toMillis(1);
		final long localMillis = epochMillis + timeZone.getOffset(epochMillis);
		// Rounds down for times before the epoch too.
		return localMillis >= 0 ? localMillis / dayMillis : (localMillis + 1) / dayMillis - 1;
	}
}
