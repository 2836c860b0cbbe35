package app.ble;

/**
 * Listens for NFC taps while enabled.
 */
public interface TapListener {

    void setEnabled(boolean enabled);

    void release();
}
