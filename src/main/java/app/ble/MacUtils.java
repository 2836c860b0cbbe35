/*
 * Helpers for 8-byte MAC handling and for fixed-width big-integer encoding.
 */
package app.ble;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

public final class MacUtils {

    private MacUtils() {
        // Hidden constructor
    }

    private static final int KEY_LENGTH = 32;
    public static final int MAC_LENGTH = 8;

    public static byte[] truncateMac(byte[] mac) {
        if (mac != null) {
            // Arrays.copyOf keeps the first 8 bytes and pads shorter input with zeros.
            return Arrays.copyOf(mac, MAC_LENGTH);
        } else {
            return null;
        }
    }

    public static void verifyMac(byte[] calculatedMac, byte[] expectedMac) {
        // MessageDigest.isEqual compares the whole arrays; any mismatch throws a SeosException
        // that names the expected MAC in hex.
        if (!MessageDigest.isEqual(calculatedMac, expectedMac)) {
            throw new SeosException("Invalid MAC, expected: " + HexUtils.toHex(expectedMac));
        }
    }

    public static byte[] toFixedBytes(BigInteger x) {
        // Big-endian unsigned, padded on the left to 32 bytes: x = 1 gives 31 zero bytes and then
        // 0x01.
        return BigIntegers.asUnsignedByteArray(KEY_LENGTH, x);
    }
}
