package app.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;

/**
 * The reader at the other end of an NFC (HCE) exchange: not seen by a scan, so no address or advertisement.
 */
public final class HceReader extends Reader {

    public HceReader() {
        super("", "NFC", null, null);
    }
}
