package app.ble;

import java.util.UUID;

/**
 * The UUID of a numbered service or characteristic: the template UUID plus the index.
 */
public final class UuidFactory {

    private UuidFactory() {
    }

    public static UUID createServiceUuid(String template, int index) {
        return withIndex(UUID.fromString(template), index);
    }

    public static UUID createCharacteristicUuid(String template, int index) {
        return withIndex(UUID.fromString(template), index);
    }

    private static UUID withIndex(UUID base, int index) {
        return new UUID(base.getMostSignificantBits(), base.getLeastSignificantBits() + index);
    }
}
