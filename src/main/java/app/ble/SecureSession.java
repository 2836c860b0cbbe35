package app.ble;

/** An APDU session with the Seos applet. */
public interface SecureSession {
    boolean isOpen();

    byte[] transmit(byte[] apdu);

    int getMaxResponseLength();

    SecureSession copy();

    boolean canReopen();

    byte[] reset();

    String getVersion();
}
