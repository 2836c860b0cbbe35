package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class providing generic operations on date and time values.
 */
public final class DateTimeUtils {

	/**
	 * Converts the given date parts to their ISO 8601 string representation with
	 * millisecond precision.
	 *
	 * @return The date parts as an ISO 8601 string with millisecond precision (eg.
	 * 		"2017-10-22T09:15:17.456").
	 * @remark The given date parts are not converted to UTC :
	 * 		 <ul>
	 * 			<li>The date "2017/10/22 09:15:17.456" invariably produces
	 * 			"2017-10-22T09:15:17.456" even if your timezone is GMT-02:30.</li>
	 * 		</ul>
	 */
	public static String toIsoString(int year, int month, int day, int hour, int minutes, int seconds, int milliseconds) {
		// Milliseconds are not range-checked; only the fields passed to validateDateParts are.
		validateDateParts(year, month, day, hour, minutes, seconds);

		return new StringBuffer()
				.append(NumberUtils.zeroPad(year, 4))

				.append('-')
				.append(NumberUtils.zeroPad(month, 2))

				.append('-')
				.append(NumberUtils.zeroPad(day, 2))

				.append('T')
				.append(NumberUtils.zeroPad(hour, 2))

				.append(':')
				.append(NumberUtils.zeroPad(minutes, 2))

				.append(':')
				.append(NumberUtils.zeroPad(seconds, 2))

				.append('.')
				.append(NumberUtils.zeroPad(milliseconds, 3))
				.toString();
	}

	/**
	 * Formats the provided duration in milliseconds.
	 * @param durationMs A duration in milliseconds.
	 * @param omitZeroHours If true, the hours are left out when they are zero.
	 * @return A string representation of the provided duration in the form
	 * 		hours:minutes:seconds, or minutes:seconds when the hours are left out.
	 */
	public static String formatDuration(long durationMs, boolean omitZeroHours) {
		// Integer division truncates toward zero, so a negative duration gives negative parts in
		// every field; the sign is written once in front and every field is made absolute. Example:
		// 3,725,000 ms is 3725 s, then 62 min 5 s, then 1 h 2 min, formatted "01:02:05".
		long seconds = durationMs / 1000;
		long minutes = seconds / 60;
		seconds = seconds % 60;
		long hours = minutes / 60;
		minutes = minutes % 60;
		String sign = (hours < 0 || minutes < 0 || seconds < 0) ? "-" : "";

		// Hours never wrap at 24, so 90,000,000 ms gives "25:00:00". With omitZeroHours, a
		// duration under one hour prints as minutes:seconds, e.g. 65,000 ms gives "01:05".
		if (!omitZeroHours || hours != 0) {
			return sign + String.format(Locale.US, "%02d:%02d:%02d", Math.abs(hours), Math.abs(minutes), Math.abs(seconds));
		}
		else {
			return sign + String.format(Locale.US, "%02d:%02d", Math.abs(minutes), Math.abs(seconds));
		}
	}

	public static String formatUtc(Long milliseconds) {
		// The literal 'Z' suffix is correct only because the zone is fixed to UTC. A null input
		// yields null.
		return formatMillis(milliseconds, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
	}

	public static String formatMillis(Long milliseconds, String pattern, TimeZone timeZone) {
		String formatedDate = null;
		if (milliseconds != null) {
			formatedDate = formatDate(new Date(milliseconds), pattern, timeZone);
		}
		return formatedDate;
	}

	public static String formatCalendar(Calendar calendar) {
		// Calendar.MONTH is zero-based, hence the +1. All fields are read in the calendar's own
		// time zone.
		return toIsoString(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				calendar.get(Calendar.MILLISECOND)
		);
	}

	public static String formatDate(Date date, String pattern, TimeZone timeZone) {
		String formatedDate = null;
		if (date != null) {
			// A new formatter is made on each call because SimpleDateFormat instances are not
			// thread-safe. The Gregorian calendar in the given zone replaces any locale-specific
			// calendar, so fields come out Gregorian.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			sdf.setTimeZone(timeZone);
			sdf.setCalendar(new GregorianCalendar(timeZone, Locale.US));
			formatedDate = sdf.format(date);
		}
		return formatedDate;
	}

	public static Date parseUtc(String dateStr) {
		return parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Returns null for a null string or pattern and for any parse failure. parse(String) may stop
	 * before the end of the text, so trailing characters do not cause a failure.
	 */
	public static Date parseDate(String dateStr, String pattern, TimeZone timeZone) {
		Date parsedDate = null;
		try {
			if (dateStr != null && pattern != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
				sdf.setTimeZone(timeZone);
				sdf.setCalendar(new GregorianCalendar(timeZone, Locale.US));
				parsedDate = sdf.parse(dateStr);
			}
		} catch (Exception e) {
			// an unparseable string yields null
		}
		return parsedDate;
	}

	public static void validateDateParts(int year, int month, int day, int hour, int minutes, int seconds) {
		if (year < 1 || year > 9999) {
			throw new IllegalArgumentException("year is out of bounds");
		}
		if (month < 1 || month > 12) {
			throw new IllegalArgumentException("month is out of bounds");
		}
		if (day < 1 || day > 31) {
			throw new IllegalArgumentException("day is out of bounds");
		}
		if (hour < 0 || hour > 23) {
			throw new IllegalArgumentException("hour is out of bounds");
		}
		if (minutes < 0 || minutes > 59) {
			throw new IllegalArgumentException("minute is out of bounds");
		}
		// Besides 0 to 59, a seconds value of -1 is accepted. Each field is checked only against
		// its own range; day is not compared with the length of its month.
		if (seconds != -1 && (seconds < 0 || seconds > 59)) {
			throw new IllegalArgumentException("second is out of bounds");
		}
	}

	/**
	 * Converts the given date parts to their compact string representation.
	 * @return The given date parts as a compact representation (eg.
	 * 		"20171022091517").
	 * @remark The given date parts are not converted to UTC :
	 * 		 <ul>
	 * 			<li>2017/10/22 09:15:17 invariably produces "20171022091517" even
	 * 			if your timezone is GMT-02:30.</li>
	 * 		</ul>
	 */
	public static String toCompactString(int year, int month, int day, int hour, int minutes, int seconds) {
		// Milliseconds are not part of this form.
		validateDateParts(year, month, day, hour, minutes, seconds);

		StringBuilder output = new StringBuilder();
		return output
				.append(NumberUtils.zeroPad(year, 4))
				.append(NumberUtils.zeroPad(month, 2))
				.append(NumberUtils.zeroPad(day, 2))
				.append(NumberUtils.zeroPad(hour, 2))
				.append(NumberUtils.zeroPad(minutes, 2))
				.append(NumberUtils.zeroPad(seconds, 2))
				.toString();
	}

	/**
	 * Converts the given instant to its ISO 8601 string representation in
	 * local time.
	 * @param localMillis An instant expressed in Unix (epoch) time in
	 *                    milliseconds.
	 * @return The instant represented as an ISO 8601 date and time string in
	 * 		local time (eg. "2021-02-23T14:09:08.458").
	 */
	public static String localMillisToIso(long localMillis) {
		return formatCalendar(toLocalCalendar(localMillis));
	}

	/**
	 * Truncates the fractional seconds of a server date string ending in "Z"
	 * to three digits.
	 *
	 * @param serverDateString the date 
	 * @return the sanitized date
	 */
	public static String sanitizeServerDate(String serverDateString) {
		try {
			// Only the first dot is used. "2021-02-23T14:09:08.4581234Z" becomes
			// "2021-02-23T14:09:08.458Z". A fraction shorter than three digits, or one without a
			// trailing "Z", is returned unchanged. A null input throws inside the try, is logged,
			// and null is returned.
			int dotPosition = serverDateString.indexOf(".");
			if (dotPosition != -1){
				String datePart = serverDateString.substring(0, dotPosition);
				datePart = datePart.concat(".");
				String millisPart = serverDateString.substring(dotPosition + 1);
				if (millisPart.endsWith("Z") && millisPart.length() >= 4) {
					serverDateString = datePart + millisPart.substring(0, 3) + "Z";
				}
			}
		} catch (Exception e) {
			AppLogger.infoCause(DateTimeUtils.class, "sanitizeServerDateString", e);
		}
		return serverDateString;
	}

	/**
	 * Converts the provided date and time values, read in local time, to Unix
	 * (epoch) time in milliseconds.
	 * @param year	The year value.
	 * @param month	The month value.
	 * @param day The day value.
	 * @param hour The hour value.
	 * @param minutes The minute value.
	 * @param seconds The second value.
	 * @return The given date and time expressed in Unix (epoch) time in
	 * 		milliseconds.
	 */
	public static long toLocalMillis(int year, int month, int day, int hour, int minutes, int seconds) {
		// The calendar starts at the current instant in the default time zone. Every field down to
		// milliseconds is overwritten, so nothing of the current time remains. Values are not
		// validated, and the lenient calendar rolls out-of-range ones over, e.g. month 13 becomes
		// January of the next year.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime().getTime();
	}

	/**
	 * Converts the provided Unix timestamp in milliseconds to its equivalent
	 * UTC ISO 8601 date/time string representation.
	 * @param millis A Unix timestamp.
	 * @return The provided Unix timestamp as an UTC ISO 8601 date/time string
	 * 		representation (eg. "2017-10-22T09:15:17.456").
	 */
	public static String utcMillisToIso(long millis) {
		return formatCalendar(toUtcCalendar(millis));
	}

	/**
	 * Converts the provided date and time values, read in UTC, to Unix (epoch)
	 * time in milliseconds.
	 * @param year The year value.
	 * @param month The month value.
	 * @param day The day value.
	 * @param hour The hour value.
	 * @param minutes The minute value.
	 * @param seconds The second value.
	 * @return The given date and time expressed in Unix (epoch) time in
	 * 		milliseconds.
	 */
	public static long toUtcMillis(int year, int month, int day, int hour, int minutes, int seconds) {
		Calendar calendar = new GregorianCalendar();
		// The zone is set before the fields, so they are read as UTC rather than local time.
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime().getTime();
	}

	/**
	 * @return A Calendar instance set to the provided local time instant
	 * 		in milliseconds.
	 */
	public static Calendar toLocalCalendar(long millis) {
		// Fields of the returned calendar follow the default time zone.
		Calendar now = new GregorianCalendar();
		now.setTime(new Date(millis));
		return now;
	}

	/**
	 * @return A Calendar instance set to the given instant in UTC.
	 */
	public static Calendar toUtcCalendar(long millis) {
		Calendar utcCalendar = new GregorianCalendar();
		utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		utcCalendar.setTime(new Date(millis));
		return utcCalendar;
	}
}
