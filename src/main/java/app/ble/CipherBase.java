package app.ble;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Card cipher: init with a key and mode (2 = encrypt), optionally an IV, then update and doFinal.
 */
public abstract class CipherBase {

    public abstract void init(Key key, byte mode) throws CryptoException;

    public abstract void init(Key key, byte mode, byte[] iv, short ivOffset, short ivLength) throws CryptoException;

    public abstract byte getMode();

    public abstract short update(byte[] in, short inOffset, short inLength, byte[] out, short outOffset) throws CryptoException;

    public abstract short doFinal(byte[] in, short inOffset, short inLength, byte[] out, short outOffset) throws CryptoException;
}
