package app.ble;

import java.util.UUID;

/** Builds what BleAdvertiser advertises: per-channel UUIDs and the manufacturer-data payload. */
public final class BleDataUtils {

    private BleDataUtils() {
    }

    public static UUID deriveUuid(String baseUuid, int channel) {
        return UuidFactory.createServiceUuid(baseUuid, channel);
    }

    public static UUID deriveBeaconUuid(String beaconBaseUuid, int channel) {
        return UuidFactory.createServiceUuid(beaconBaseUuid, channel);
    }

    /** length bytes: the seed's four bytes (big-endian), repeated. */
    public static byte[] deriveBytes(int seed, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (seed >>> (8 * (3 - i % 4)));
        }
        return out;
    }

    /** Seeds B..F, a flag byte (1 = manufacturer data), seeds G..I, one byte each, then deriveBytes(seedA, length). */
    public static byte[] buildAdvertisementPayload(int seedA, int length, int seedB, int seedC, int seedD, int seedE,
            int seedF, boolean hasManufacturerData, int seedG, int seedH, int seedI) {
        byte[] header = {(byte) seedB, (byte) seedC, (byte) seedD, (byte) seedE, (byte) seedF,
                (byte) (hasManufacturerData ? 1 : 0), (byte) seedG, (byte) seedH, (byte) seedI};
        byte[] out = new byte[header.length + length];
        System.arraycopy(header, 0, out, 0, header.length);
        System.arraycopy(deriveBytes(seedA, length), 0, out, header.length, length);
        return out;
    }
}
