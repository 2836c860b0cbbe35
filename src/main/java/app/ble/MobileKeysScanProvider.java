package app.ble;

/** The endpoint's lock on the BLE link, shared by the central and peripheral roles. */
public interface MobileKeysScanProvider {
    ScanManager getScanManager();
}
