package app.ble;

/** The secure side of a reader session: opened by reset, answers each APDU of the reader. */
public interface SessionCallback {
    byte[] reset();

    byte[] transmit(byte[] apdu);

    void close();
}
