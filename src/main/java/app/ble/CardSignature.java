/*
 * Abstract signature or MAC engine: callers init it with a key and mode, optionally with an IV,
 * feed data through update, and finish with sign or verify on the last part. All operations except
 * getAlgorithm declare CryptoException.
 */
package app.ble;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Card MAC/signature: init with a key and mode, update, then sign or verify.
 */
public abstract class CardSignature {

    public abstract void init(Key key, byte mode) throws CryptoException;

    public abstract void init(Key key, byte mode, byte[] iv, short offset, short length) throws CryptoException;

    public abstract byte getAlgorithm();

    public abstract short getLength() throws CryptoException;

    public abstract void update(byte[] in, short inOffset, short inLength) throws CryptoException;

    public abstract short sign(byte[] in, short inOffset, short inLength, byte[] out, short outOffset) throws CryptoException;

    public abstract boolean verify(byte[] in, short inOffset, short inLength, byte[] sig, short sigOffset, short sigLength) throws CryptoException;
}
