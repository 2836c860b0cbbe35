package unnamed;

import java.util.ArrayList;

/**
 * Splits broker manufacturer data into element records, each [length][type][length - 1 bytes]:
 * type 1 broker info, type 2 counter (uint16), type 3 payload. Unknown types are skipped.
 */
public final class ElementParser {
    public static ArrayList<ByteBlockRecord> parse(byte[] data, int offset) {
        ArrayList<ByteBlockRecord> records = new ArrayList<>();
        int i = offset;
        while (i + 1 < data.length) {
            int len = data[i] & 0xFF;
            if (len == 0 || i + 1 + len > data.length) {
                break;
            }
            int type = data[i + 1] & 0xFF, size = len - 1;
            ByteBlockRecord record = type == 1 ? new BrokerInfoRecord() : type == 2 ? new IntFieldRecord(size) : type == 3 ? new PayloadRecord(size) : null;
            if (record != null) {
                record.data = new byte[size];
                System.arraycopy(data, i + 2, record.data, 0, size);
                record.valid = record.decode();
                records.add(record);
            }
            i += 1 + len;
        }
        return records;
    }
}
