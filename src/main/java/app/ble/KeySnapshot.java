package app.ble;

/**
 * Loaded key state: the key parts and the seed (either may be absent).
 */
public final class KeySnapshot {

    private final byte[][] keyParts;
    private final byte[] seed;

    public KeySnapshot(byte[][] keyParts, byte[] seed) {
        this.keyParts = keyParts;
        this.seed = seed;
    }

    public boolean hasKeyParts() {
        return keyParts != null && keyParts.length > 0;
    }

    public byte[][] getKeyParts() {
        return keyParts;
    }

    public boolean hasSeed() {
        return seed != null;
    }

    public byte[] getSeed() {
        return seed;
    }
}
