package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import com.brivono.fs.trframework.UUPeripheral;

/**
 * Result of a characteristic operation (write, notify state) or a changed value; a null result is success.
 */
public interface CharacteristicCallback {
    void onCharacteristic(UUPeripheral peripheral, BluetoothGattCharacteristic characteristic, OperationResult result);
}
