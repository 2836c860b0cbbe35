package app.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/** Reads the advertising data structures (length, type, data) of a raw scan record. */
public final class ScanRecordUtils {
    private static final int SERVICE_UUIDS_16_PARTIAL = 0x02;
    private static final int SERVICE_UUIDS_16 = 0x03;
    private static final int SERVICE_UUIDS_128_PARTIAL = 0x06;
    private static final int SERVICE_UUIDS_128 = 0x07;
    private static final int MANUFACTURER_DATA = 0xFF;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private ScanRecordUtils() {
    }

    /** The data of the first structure of the type, or null. */
    private static byte[] find(byte[] record, int... types) {
        int i = 0;
        while (record != null && i < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0 || i + 1 + length > record.length) {
                return null;
            }
            int type = record[i + 1] & 0xFF;
            for (int t : types) {
                if (t == type) {
                    return Arrays.copyOfRange(record, i + 2, i + 1 + length);
                }
            }
            i += length + 1;
        }
        return null;
    }

    /** The first service UUID the record advertises, or null. */
    public static UUID parseServiceUuid(byte[] record) {
        byte[] data = find(record, SERVICE_UUIDS_16, SERVICE_UUIDS_16_PARTIAL);
        if (data != null && data.length >= 2) {
            long shortUuid = ((data[1] & 0xFF) << 8) | (data[0] & 0xFF);
            return new UUID(0x0000000000001000L | (shortUuid << 32), BASE_UUID_LSB);
        }
        data = find(record, SERVICE_UUIDS_128, SERVICE_UUIDS_128_PARTIAL);
        if (data != null && data.length >= 16) {
            ByteBuffer buffer = ByteBuffer.wrap(data, 0, 16).order(ByteOrder.LITTLE_ENDIAN);
            long lsb = buffer.getLong();
            long msb = buffer.getLong();
            return new UUID(msb, lsb);
        }
        return null;
    }

    /** The manufacturer-specific data after its 2-byte company id, or null. */
    public static byte[] manufacturerData(byte[] record) {
        byte[] data = find(record, MANUFACTURER_DATA);
        return data == null || data.length < 2 ? null : Arrays.copyOfRange(data, 2, data.length);
    }
}
