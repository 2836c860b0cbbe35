package app.ble;

import com.assaabloy.mobilekeys.api.ble.BluetoothMode;

/** Where the Bluetooth mode comes from (the scan configuration). */
public interface ModeSource {
    interface ModeListener {
        void onModeChanged(BluetoothMode before, BluetoothMode after);
    }
}
