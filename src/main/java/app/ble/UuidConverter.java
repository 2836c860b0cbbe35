/*
 * Packs a UUID into a 16-byte array, most significant half first, through a big-endian ByteBuffer.
 */
package app.ble;

import java.nio.ByteBuffer;
import java.util.UUID;

/** A UUID as its 16 big-endian bytes. */
public final class UuidConverter {

    private UuidConverter() {
    }

    public static byte[] toBytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}
