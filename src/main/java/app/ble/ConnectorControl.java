package app.ble;

/**
 * What a connector (advertiser) tells its owner about its work (BleAdvertiser: connectable advertising started,
 * failed, stopped; iBeacon advertising started, stopped, failed).
 */
public interface ConnectorControl {

    void disconnect();

    void close();

    void stop();

    void clearCache();

    void release();

    void reset();
}
