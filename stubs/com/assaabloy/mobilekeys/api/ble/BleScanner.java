/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/** The central scanner (implemented by the project's app.ble.CentralController). */
public interface BleScanner {
    void open(Reader reader, OpeningType openingType);

    void openNetwork(Reader reader, OpeningType openingType, boolean isTriggered);

    List<Reader> listReaders();

    ScanConfiguration getScanConfiguration();

    ReaderConnectionListener getReaderConnectionListener();

    void startScanning();

    void stopScanning();
}
