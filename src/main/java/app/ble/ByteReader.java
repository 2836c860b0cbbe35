/*
 * Static helper that reads two bytes as a big-endian short.
 */
package app.ble;

/** Big-endian reads from byte arrays. */
public final class ByteReader {
    private ByteReader() {
    }

    public static short readShort(byte[] buffer, int offset) {
        // E.g. bytes 0x01, 0xFF give 0x01FF; the masks stop sign extension.
        return (short) (((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff));
    }
}
