package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;

public class GattServerCallback extends BluetoothGattServerCallback {
    private final Logger logger = LoggerFactory.getLogger(GattServerCallback.class);

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decodeKeyed("", '\u00be', 'n', '\u0003'));
        device.getAddress();
        GattErrors.connectionStateToString(newState);
        GattErrors.gattConnectionStatusToMessage(status);
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        Intrinsics.checkParameterIsNotNull(service, StringDecoder.decode("", '\u001c', '\u0000'));
        GattErrors.gattStatusToMessage(status);
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '\u0010', '\u0001'));
        Intrinsics.checkParameterIsNotNull(characteristic, StringDecoder.decode("", '\u00ed', '\u0001'));
        Intrinsics.checkParameterIsNotNull(value, StringDecoder.decode("", 'F', '\u0000'));

        HexUtils.toHex(value);
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '\u00b6', '\u0004'));
        Intrinsics.checkParameterIsNotNull(characteristic, StringDecoder.decode("", '\u00fe', '\u0005'));
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", 'q', '\u0003'));
        GattErrors.gattStatusToMessage(status);
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decodeKeyed("", '$', '\u0083', '\u0002'));
        Intrinsics.checkParameterIsNotNull(descriptor, StringDecoder.decode("", 'o', '\u0003'));
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '0', '\u0003'));
        Intrinsics.checkParameterIsNotNull(descriptor, StringDecoder.decode("", '\u00e3', '\u0001'));
        Intrinsics.checkParameterIsNotNull(value, StringDecoder.decode("", '^', '\u0004'));
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '\u00ff', '\u0002'));
    }
}
