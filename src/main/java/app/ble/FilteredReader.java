package app.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** A reader as the registry keeps it, with its own signal filter. */
public final class FilteredReader extends Reader {
    /** payload: the raw vendor data the advertisement was read from. */
    public FilteredReader(String address, byte[] payload, ScanTarget advertisement, SignalFilter filter) {
        super(address, advertisement.getName(), advertisement, filter);
    }

    /** A copy for the app: same reader, signal frozen at its current filtered value. */
    public PlainReader toPlainReader() {
        return new PlainReader(this);
    }
}
