package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/** Opens a reader over the network, falling back to BLE when asked and the network opening fails. */
public interface NetworkOpeningHandler {
    void run(Reader reader, OpeningType openingType, boolean fallbackToBle);
}
