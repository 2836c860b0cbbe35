package app.ble;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** The filtered signal of one device: the last filtered RSSI and when it was heard. */
public final class RssiFilter {
    private final SignalFilter filter;
    private Integer rssi;
    private long timestamp;

    public RssiFilter(SignalFilter filter) {
        this.filter = filter;
    }

    public synchronized void update(int rssi, long timestamp, RssiSensitivity sensitivity) {
        this.rssi = filter.filter(rssi, timestamp);
        this.timestamp = timestamp;
    }

    /** The filtered RSSI, or null before the first reading. */
    public synchronized Integer getRssi() {
        return rssi;
    }

    public synchronized int getFilteredRssi() {
        return rssi == null ? Integer.MIN_VALUE : rssi;
    }

    public synchronized long getTimestamp() {
        return timestamp;
    }
}
