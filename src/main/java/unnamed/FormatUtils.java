/*
 * Static helpers that turn values into log text, test strings and values for emptiness, and
 * compare values with null-safe equality. Byte arrays go through NumberUtils.toHex and everything
 * else through String.valueOf, so null prints as "null".
 */
package unnamed;

import com.brivono.fs.trframework.TRError;

import java.util.Arrays;
import java.util.Objects;

/**
 * Text forms of values for the TR framework's log lines.
 */
public final class FormatUtils {
    public static String describe(Object value) {
        return value instanceof byte[] ? toHex((byte[]) value) : String.valueOf(value);
    }

    public static String describeError(TRError error) { return error == null ? "null" : error.toString(); }

    public static String toHex(byte[] data) { return data == null ? "null" : NumberUtils.toHex(data); }

    public static String toHexString(byte[] data) { return toHex(data); }

    /**
     * Whitespace-only text counts as blank, e.g. "  " is true here but false for isEmptyOrNull.
     */
    public static boolean isBlank(String text) { return text == null || text.trim().isEmpty(); }

    public static boolean isEmptyOrNull(String text) { return text == null || text.isEmpty(); }

    public static boolean hasValue(Object value) {
        // An empty byte array counts as no value; any other non-null object, even an empty string,
        // counts as a value.
        return value != null && !(value instanceof byte[] && ((byte[]) value).length == 0);
    }

    public static boolean isEqual(Object a, Object b) { return Objects.equals(a, b); }

    public static boolean areEqual(Object a, Object b) { return Objects.equals(a, b); }

    public static String join(Object[] parts, String separator) {
        // Null elements print as "null"; a null array gives an empty string.
        return parts == null ? "" : String.join(separator, Arrays.stream(parts).map(String::valueOf).toArray(String[]::new));
    }
}
