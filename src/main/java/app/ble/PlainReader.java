package app.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;

/** A reader handed out of the registry: a copy whose signal is the filtered value at copy time. */
public final class PlainReader extends Reader {
    public PlainReader(FilteredReader source) {
        super(source.address(), source.getName(), source.getAdvertisement(), (rssi, timestamp) -> rssi);
        Integer rssi = source.getFilteredSignal().getRssi();
        if (rssi != null) {
            getFilteredSignal().update(rssi, source.getFilteredSignal().getTimestamp(), null);
        }
        if (source.isSignalReady()) {
            markSignalReady();
        }
    }
}
