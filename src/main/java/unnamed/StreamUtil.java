package unnamed;

/** Sizes of ASN.1 encodings. */
public final class StreamUtil {
    /** The number of length octets for a content length: 1 up to 127, else 1 plus its bytes. */
    public static int calculateBodyLength(int length) {
        int count = 1;
        if (length > 127) {
            for (int val = length; val != 0; val >>>= 8) {
                count++;
            }
        }
        return count;
    }
}
