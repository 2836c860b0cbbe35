package app.ble;

/**
 * Data-at-rest cipher keyed with the reserved key, the only one allowed to use it.
 */
public final class DefaultKeyCipher extends CryptoBlockCipher {

    @Override
    public byte[] getKeyMaterial() {
        return reservedKey.clone();
    }

    @Override
    public void reset() {
    }
}
