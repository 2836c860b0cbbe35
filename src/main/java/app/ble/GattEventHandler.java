package app.ble;

import android.bluetooth.BluetoothGatt;

/** The GATT events a BleConnection acts on (delivered on the BLE thread by GattCallbackImpl). */
public interface GattEventHandler {
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    /** The link is ready for the next chunk (a notification came in or a write completed). */
    void onCharacteristicChanged(BluetoothGatt gatt);

    void onConnectionError(BluetoothGatt gatt, ApduRuntimeException exception);
}
