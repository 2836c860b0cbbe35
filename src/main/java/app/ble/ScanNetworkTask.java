/*
 * Captures the controller, the reader, the opening type and whether the opening was triggered, so
 * the attempt can be posted. run first tries CentralController.tryOpenNetworkReader and stops
 * there on success.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/** Opens a reader over the network; when that fails a triggered opening is reported failed, another one goes over BLE. */
public final class ScanNetworkTask implements Runnable {
    private final CentralController controller;
    private final boolean triggered;
    private final Reader reader;
    private final OpeningType openingType;

    public ScanNetworkTask(CentralController controller, boolean triggered, Reader reader, OpeningType openingType) {
        this.controller = controller;
        this.triggered = triggered;
        this.reader = reader;
        this.openingType = openingType;
    }

    @Override
    public void run() {
        if (CentralController.tryOpenNetworkReader(controller, reader)) {
            return;
        }
        // A triggered opening does not fall back and is reported as READER_FAILURE. Any other
        // opening is retried through connectToReader with an openReader action for the same reader
        // and type.
        if (triggered) {
            controller.onReaderConnectionFailed(reader, openingType, OpeningStatus.READER_FAILURE);
        } else {
            CentralController.connectToReader(controller, OpeningTriggerAction.openReader(reader, openingType));
        }
    }
}
