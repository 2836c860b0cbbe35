package app.ble;

import javacard.security.PublicKey;

/**
 * Public elliptic-curve key: its point W, uncompressed.
 */
public interface PointKey extends PublicKey {

    short encodePoint(byte[] outBuffer, short outOffset);

    void loadPoint(byte[] inBuffer, short inOffset, short inLength);
}
