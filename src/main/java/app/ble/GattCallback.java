package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattCallback extends BluetoothGattCallback {
    private static final Logger LOGGER = LoggerFactory.getLogger(GattCallback.class);

    private void checkStatus(int gattStatus, String method) {
        if (gattStatus != 0) {
            GattErrors.gattStatusToMessage(gattStatus);
            String message = StringDecoder.decode("", '\u00be', '\u0001') + method +
                    StringDecoder.decodeShifted("", 'q', '\u00d8', '\u0002') + gattStatus +
                    StringDecoder.decodeShifted("", '\u00da', '\u00d2', '\u0001') + GattErrors.gattStatusToMessage(gattStatus) +
                    StringDecoder.decode("", '\u00d2', '\u0005');
            throw new ApduRuntimeException(message, false);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        characteristic.toString();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        characteristic.toString();
        GattErrors.gattStatusToMessage(status);
        checkStatus(status, StringDecoder.decodeShifted("", '\u00fe', '\u001b', '\0'));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        HexUtils.toHex(characteristic.getValue());
        GattErrors.gattStatusToMessage(status);
        checkStatus(status, StringDecoder.decode("", 'A', '\u0002'));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        GattErrors.connectionStateToString(newState);
        GattErrors.gattConnectionStatusToMessage(status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        descriptor.toString();
        GattErrors.gattStatusToMessage(status);
        checkStatus(status, StringDecoder.decode("", '\n', '\u0005'));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        descriptor.toString();
        GattErrors.gattStatusToMessage(status);
        checkStatus(status, StringDecoder.decodeShifted("", '*', '\u000e', '\u0003'));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        GattErrors.gattStatusToMessage(status);
        checkStatus(status, StringDecoder.decode("", '%', '\u0001'));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        GattErrors.gattStatusToMessage(status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        GattErrors.gattStatusToMessage(status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        GattErrors.gattStatusToMessage(status);
        checkStatus(status, StringDecoder.decodeShifted("", '\u0087', '\u0088', '\u0003'));
    }
}
