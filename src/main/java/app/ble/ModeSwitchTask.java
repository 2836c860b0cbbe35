package app.ble;

import com.assaabloy.mobilekeys.api.ble.BluetoothMode;

/**
 * Starts the peripheral role added by a switch from central to dual mode, on the BLE thread.
 */
public final class ModeSwitchTask implements Runnable {

    private final ReaderModeController controller;

    public ModeSwitchTask(ReaderModeController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.startControllers(BluetoothMode.PERIPHERAL);
    }
}
