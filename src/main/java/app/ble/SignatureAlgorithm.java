/*
 * Abstract engine in the shape of the Java Card signature API: an implementation is initialised
 * first, may take any number of update calls, and ends with doFinal producing output or
 * verifyFinal checking a given signature.
 */
package app.ble;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Card public-key signature: init with a key and mode (1 = sign), update, then doFinal or verifyFinal.
 */
public abstract class SignatureAlgorithm {

    public abstract void init(Key key, byte mode) throws CryptoException;

    /**
     * This overload also passes algorithm-specific initialisation data, given as a byte range.
     */
    public abstract void init(Key key, byte mode, byte[] data, short offset, short length) throws CryptoException;

    public abstract byte getMode();

    public abstract short getMacLength() throws CryptoException;

    public abstract void update(byte[] in, short inOffset, short inLength) throws CryptoException;

    /**
     * Data is addressed by short offsets and lengths into byte arrays, on both input and output.
     */
    public abstract short doFinal(byte[] in, short inOffset, short inLength, byte[] out, short outOffset) throws CryptoException;

    public abstract boolean verifyFinal(byte[] in, short inOffset, short inLength, byte[] sig, short sigOffset, short sigLength) throws CryptoException;
}
