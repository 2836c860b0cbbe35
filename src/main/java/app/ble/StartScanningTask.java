package app.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.ArrayList;

import ble.PeripheralController;

/**
 * Sets the peripheral role up for a scan configuration on the BLE thread, then starts it if Bluetooth is on.
 */
public final class StartScanningTask implements Runnable {

    private final PeripheralController controller;
    private final Context context;
    private final ScanConfiguration scanConfiguration;

    public StartScanningTask(PeripheralController controller, Context context, ScanConfiguration scanConfiguration) {
        this.controller = controller;
        this.context = context;
        this.scanConfiguration = scanConfiguration;
    }

    @Override
    public void run() {
        PeripheralController.setContext(controller, context);
        PeripheralController.setScanConfiguration(controller, scanConfiguration);
        PeripheralController.setReaderFinder(controller, new ScanSettings2(new ArrayList<>(scanConfiguration.lockServiceCodeUuids().keySet())));
        PeripheralController.setTimer(controller, new ConnectionPolicy());
        BluetoothStateChangeReceiver receiver = new BluetoothStateChangeReceiver(controller, context);
        receiver.register();
        PeripheralController.setBluetoothStateReceiver(controller, receiver);
        if (BleSupportHelper.isBleEnabled(context)) {
            controller.onBluetoothEnabled();
        }
    }
}
