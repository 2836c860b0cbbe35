package app.ble;

import ble.PeripheralController;

/**
 * Asks for an NFC opening: the tap listener, if any, is enabled.
 */
public final class StartNfcSessionTask implements Runnable {

    private final PeripheralController controller;

    public StartNfcSessionTask(PeripheralController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        PeripheralController.setNfcRequested(controller, true);
        TapListener tapListener = PeripheralController.getTapListener(controller);
        if (tapListener != null) {
            tapListener.setEnabled(true);
        }
    }
}
