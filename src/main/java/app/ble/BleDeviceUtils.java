package app.ble;

import android.bluetooth.BluetoothAdapter;

/**
 * Checks on Bluetooth devices.
 */
public final class BleDeviceUtils {

    private BleDeviceUtils() {
    }

    /** Throws when the device has no valid Bluetooth address. */
    public static void checkAddress(ScannedDevice device) {
        if (device == null || !BluetoothAdapter.checkBluetoothAddress(device.address())) {
            throw new IllegalArgumentException("not a Bluetooth device address: " + (device == null ? null : device.address()));
        }
    }
}
