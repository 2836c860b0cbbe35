package app.ble;

/** Told by the reader registry when a reader appears, is heard again, or is no longer heard. */
public interface ScanControlListener {
    void onReaderAppeared(ScannedDevice device);

    void onReaderUpdated(ScannedDevice device);

    void onReaderDisappeared(ScannedDevice device);
}
