package unnamed;

/**
 * Log form of a System.currentTimeMillis() time.
 */
public final class TimeFormatter {
    public static String format(long millis) { return DateTimeUtils.utcMillisToIso(millis); }
}
