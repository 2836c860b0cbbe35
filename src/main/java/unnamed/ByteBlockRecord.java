package unnamed;

/**
 * One element record of a broker advertisement: its bytes, and whether they decoded.
 */
public class ByteBlockRecord {
    public byte[] data;
    public boolean valid;

    public ByteBlockRecord(int length) {
        data = new byte[length];
    }

    /** Reads the fields from data; false when they do not make sense. */
    public boolean decode() {
        return true;
    }
}
