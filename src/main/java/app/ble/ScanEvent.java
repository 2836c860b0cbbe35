package app.ble;

/** One advertisement heard from a device, delivered to the scan session. */
public final class ScanEvent {
    private final String address;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestamp;
    private ScanSession listener;

    private ScanEvent(String address, int rssi, byte[] scanRecord, long timestamp) {
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    public static ScanEvent create(String address, int rssi, byte[] scanRecord, long timestampMillis) {
        return new ScanEvent(address, rssi, scanRecord, timestampMillis);
    }

    public void setListener(ScanSession listener) {
        this.listener = listener;
    }

    /** Hands the event to its session, if it has one. */
    public void dispatch() {
        ScanSession session = listener;
        if (session != null) {
            session.onScanResult(this);
        }
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The manufacturer-specific data of the advertisement (after the company id), or null when it has none. */
    public byte[] getManufacturerData() {
        return ScanRecordUtils.manufacturerData(scanRecord);
    }
}
