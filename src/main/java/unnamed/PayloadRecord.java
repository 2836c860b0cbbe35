package unnamed;

/**
 * Opaque payload element of a broker advertisement.
 */
public class PayloadRecord extends ByteBlockRecord {
    public byte[] payload;

    public PayloadRecord(int length) {
        super(length);
    }

    @Override
    public boolean decode() {
        payload = data;
        return true;
    }
}
