package app.ble;

/** A scanner told how intensely to scan: readers near (prepareScan) or none (onScanReady), and idle states. */
public interface ScanStateListener {
    void prepareScan();

    void onScanReady();

    void onIdleA();

    void onIdleB();
}
