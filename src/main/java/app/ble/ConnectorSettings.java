package app.ble;

/**
 * Settings of a connector (advertiser).
 */
public interface ConnectorSettings {

    /** Milliseconds before a start is tried again while Bluetooth is off. */
    long getRetryDelay();
}
