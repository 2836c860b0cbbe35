/*
 * Static helpers that convert between bytes, hex, Base64, UTF-8 text and numbers. Many of them
 * return null for null input instead of throwing. The parse methods fall back to a default given
 * by the caller on any exception. Several methods only delegate to toHex or toBytes under another
 * name.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Number, hex and text conversions of the TR framework.
 */
public final class NumberUtils {

    public static String toHex(byte[] data) { return data == null ? null : toHexString(data, 0, data.length); }

    public static String toHex(Long value) { return value == null ? null : Long.toHexString(value).toUpperCase(Locale.US); }

    public static String bytesToHex(byte[] data) { return toHex(data); }

    public static String formatBytes(byte[] data) { return toHex(data); }

    public static String toHexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // offset and offset + length must lie within data, or an ArrayIndexOutOfBoundsException is
        // thrown. A length of zero gives an empty string.
        for (int i = offset; i < offset + length; i++) {
            // Masking to 0..255 makes negative bytes print as two digits, so (byte) -1 gives "FF".
            sb.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /** A hex string ("0A1B...") as bytes; null when it is not hex. */
    public static byte[] toByteArray(String hex) {
        // An odd length can't split into whole bytes, so "ABC" gives null. An empty string passes
        // this check and gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // Shifts the high nibble left by four and ORs in the low one, so "1B" gives 1 * 16 +
            // 11 = 27.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    /**
     * Pads to at least eight uppercase digits, so 255 gives "000000FF". Longer values are not cut.
     */
    public static String formatHex(Long value) { return value == null ? null : String.format(Locale.US, "%08X", value); }

    public static String toBinary(int value) { return Integer.toBinaryString(value); }

    public static String bytesToString(byte[] data) { return data == null ? null : bytesToString(data, 0, data.length); }

    public static String bytesToString(byte[] data, int offset, int length) {
        return data == null ? null : new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String text) { return text == null ? null : text.getBytes(StandardCharsets.UTF_8); }

    public static byte[] stringToBytes(String text) { return toBytes(text); }

    public static byte[] toBytesRaw(String text) { return toBytes(text); }

    public static String encodeBytes(byte[] data) { return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP); }

    /**
     * Decodes with DEFAULT flags, which accept line breaks, while encodeBytes writes with NO_WRAP
     * and so adds none.
     */
    public static byte[] decodeBytes(String text) { return text == null ? null : Base64.decode(text, Base64.DEFAULT); }

    public static boolean isNullOrEmpty(String text) { return text == null || text.isEmpty(); }

    public static String join(String[] parts, String separator) { return parts == null ? "" : String.join(separator, parts); }

    public static String[] toStringArray(List<String> list) { return list.toArray(new String[0]); }

    public static String padLeft(String text, char pad, int length) {
        StringBuilder sb = new StringBuilder();
        // Adds pad characters only for the shortfall, so padLeft("7", '0', 3) gives "007". Text
        // already at or past length comes back unchanged.
        for (int i = text.length(); i < length; i++) {
            sb.append(pad);
        }
        return sb.append(text).toString();
    }

    public static String zeroPad(int value, int length) { return padLeft(String.valueOf(value), '0', length); }

    public static long parseLong(String text, long defaultValue) { return parseLong(text, 10, defaultValue); }

    public static long parseLong(String text, int radix, long defaultValue) {
        try {
            // The text is trimmed first. Null text throws inside the try and so also gives the
            // default, as do bad digits and overflow.
            return Long.parseLong(text.trim(), radix);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static Long parseLongObject(String text, Long defaultValue) {
        try {
            return Long.valueOf(text.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /** A mask test: every bit of flag is set in value. */
    public static boolean isBitSet(int value, int flag) { return (value & flag) == flag; }

    public static String generateScanId() { return UUID.randomUUID().toString(); }
}
