package app.ble;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class CryptoConstants {
    private static final short DERIVED_LENGTH = 8000;
    private static final short SECONDARY_LENGTH = 32;
    public static final CryptoConstants keyPrimary;
    public static final CryptoConstants keyAlternate;
    public static final CryptoConstants keyFallback;
    private static final byte[] baseBytes;
    private static final byte[] derivedBytes;
    private static final byte[] secondaryBytes;
    public static int seed = 45;
    public static int keyBlockSeed = 1;
    public static int divisor = 2;
    public static int expected;

    static {
        if ((CryptoConstants.seed + CryptoConstants.one()) * CryptoConstants.seed % CryptoConstants.divisor != CryptoConstants.zero()) {
            CryptoConstants.seed = CryptoConstants.fourteen();
            CryptoConstants.expected = 50;
        }
        keyPrimary = new CryptoConstants(HexUtils.toBytes(StringDecoder.decodeSecond("", '0', '\u00cf', '\u0001')));
        keyAlternate = new CryptoConstants(HexUtils.toBytes(StringDecoder.decodeSecond("", '\u0016', '?', '\u0003')));
        keyFallback = new CryptoConstants(HexUtils.toBytes(StringDecoder.decodeSecond("", '#', 'e', '\u0003')));
        baseBytes = HexUtils.toBytes(StringDecoder.decodeFirst("", '\u0096', '\u0001'));
        byte[] shortToByteArray = ByteUtils.shortToByteArray(DERIVED_LENGTH);
        byte[] bytes = HexUtils.toBytes(StringDecoder.decodeSecond("", '\u00b6', '[', (char) 0));
        derivedBytes = Arrays.concatenate(baseBytes, shortToByteArray, bytes);
        byte[] bytes2 = HexUtils.toBytes(StringDecoder.decodeFirst("", 'q', '\u0002'));
        byte[] shortToByteArray2 = ByteUtils.shortToByteArray(SECONDARY_LENGTH);
        secondaryBytes = Arrays.concatenate(bytes2, shortToByteArray2);
    }

    private final byte[] keyData;

    public CryptoConstants(byte[] keyData) {
        this.keyData = ArrayUtils.copy(keyData);
    }

    public static int zero() {
        return 0;
    }

    public static int one() {
        return 1;
    }

    public static int two() {
        return 2;
    }

    public static int fourteen() {
        return 14;
    }

    public static CryptoConstants getKeyFallback() {
        try {
            if ((seed + keyBlockSeed) * seed % two() != expected) {
                seed = 97;
                expected = 31;
                return keyFallback;
            }
            return keyFallback;
        } catch (Exception e) {
            throw e;
        }
    }

    public byte[] getKeyData() {
        if (seed * (keyBlockSeed + seed) % divisor != 0) {
            seed = 72;
            expected = fourteen();
        }

        return ArrayUtils.copy(keyData);
    }

    public byte[] deriveBytes(boolean usePrecomputed) {
        if (usePrecomputed) {
            return derivedBytes;
        }
        return Arrays.concatenate(baseBytes, getKeyData());
    }

    public byte[] getSecondaryBytes() {
        if (seed * (keyBlockSeed + seed) % divisor != 0) {
            seed = fourteen();
            expected = fourteen();
        }

        return ArrayUtils.copy(secondaryBytes);
    }
}
