/*
 * Assembles four bytes at offset, lowest first, into a long that is never negative; for example,
 * 01 00 00 80 gives 2147483649.
 */
package unnamed;

/**
 * Reads an unsigned 32-bit little-endian value.
 */
public class UInt32Reader {
    private long value;

    public void load(byte[] data, int offset) {
        value = (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16 | (data[offset + 3] & 0xFFL) << 24;
    }

    public long value() { return value; }
}
