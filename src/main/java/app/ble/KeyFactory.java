/*
 * Maps a key type to a new key object and passes the size through. Several types share a class and
 * are told apart by the type or a flag; an unknown type raises a CryptoException.
 */
package app.ble;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Builds an empty card key of a key type (javacard.security.KeyBuilder numbering).
 */
public final class KeyFactory {

    private KeyFactory() {
    }

    public static Key createKey(byte type, short size, boolean externalAccess) {
        switch (type) {
            case 1: case 2: case 3: case 13: case 14: case 15:
                return new SecureKey(type, size);
            case 4:
                // Types 4 and 5 share one class and differ only in the boolean flag.
                return new SecureChannelBase(false, size);
            case 5:
                return new SecureChannelBase(true, size);
            case 6:
                return new SignatureParams(size);
            case 7:
                return new PointKeyPair(type, size);
            case 8:
                return new SecureKeyChannel(size);
            case 9: case 11:
                return new ExtendedSecureChannel(type, size);
            default:
                // throwIt always throws, so this return only satisfies the compiler.
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
                return null;
        }
    }
}
