package unnamed;

import java.util.Arrays;

/**
 * PKCS#7 padding to the AES block size.
 */
public final class Padding {
    public static byte[] addPadding(byte[] data) {
        int n = 16 - data.length % 16;
        byte[] out = Arrays.copyOf(data, data.length + n);
        Arrays.fill(out, data.length, out.length, (byte) n);
        return out;
    }

    /** Null when the data does not end in valid padding. */
    public static byte[] removePadding(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        int n = data[data.length - 1] & 0xFF;
        if (n < 1 || n > 16 || n > data.length) {
            return null;
        }
        for (int i = data.length - n; i < data.length; i++) {
            if ((data[i] & 0xFF) != n) {
                return null;
            }
        }
        return Arrays.copyOf(data, data.length - n);
    }
}
