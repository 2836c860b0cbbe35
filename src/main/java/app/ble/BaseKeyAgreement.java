package app.ble;

import javacard.security.Key;

/**
 * Base of the card keys: key type and size, parameters handed over as BouncyCastle parameters.
 */
public abstract class BaseKeyAgreement implements Key, KeyProvider {

    public byte keyType;
    public short keySize;

    @Override
    public byte getType() {
        return keyType;
    }

    @Override
    public short getSize() {
        return keySize;
    }
}
