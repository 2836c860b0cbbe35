package app.ble;

import javacard.security.CryptoException;

/**
 * Card random source: seeded with feed, read with fill.
 */
public abstract class ByteSource {

    public abstract void feed(byte[] buffer, short offset, short length);

    public abstract void fill(byte[] buffer, short offset, short length) throws CryptoException;
}
