/*
 * Decodes a six-byte broker identity element into its serial number, flags and device type.
 */
package unnamed;

import com.brivono.fs.trframework.ByteUtils2;

/**
 * Broker identity element: serial number (uint32, little endian), flags, device type.
 */
public class BrokerInfoRecord extends ByteBlockRecord {
    public long serialNumber;
    public int flags;
    public int deviceType;

    public BrokerInfoRecord() {
        super(6);
    }

    @Override
    public boolean decode() {
        if (data.length < 6) {
            return false;
        }
        serialNumber = ByteUtils2.readUInt32(0, data, 0);
        flags = data[4] & 0xFF;
        deviceType = data[5] & 0xFF;
        // Fewer than six bytes, or a serial number of 0, makes the record invalid.
        return serialNumber > 0;
    }
}
