package app.ble;

/** What a BLE scanner reports to: scanning started or stopped, and each result. */
public interface ScanSession {
    void startScanning();

    void stopScanning();

    void onScanResult(ScanEvent event);
}
