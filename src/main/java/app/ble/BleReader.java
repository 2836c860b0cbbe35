package app.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;

/**
 * A reader that connected to the phone (peripheral role): known by address and name, with the session it gets.
 */
public final class BleReader extends Reader {

    private final ScanSessionInfo session;

    public BleReader(String address, String name, ScanSessionInfo session) {
        super(address, name, null, null);
        this.session = session;
    }
}
