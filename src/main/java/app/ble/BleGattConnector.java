package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import unnamed.NullChecks;

@TargetApi(Build.VERSION_CODES.M)
public class BleGattConnector extends LollipopGattConnector {
    public BleGattConnector(Context context, BleScheduler bleScheduler, Map<Integer, ? extends UuidPair> connectionParticipantIds, ConnectionEventListener remoteSettings
, BleConnectionConfig connectionConfig, BleConnectionConfig.ConnectionMode connectionMode) {
        super(context, bleScheduler, connectionParticipantIds, remoteSettings, connectionConfig, connectionMode);

        NullChecks.checkParameterNotNull(context, StringDecoder.decode("", 'Q', '\0'));
        NullChecks.checkParameterNotNull(bleScheduler, StringDecoder.decode("", 'á', '\u0004'));
        NullChecks.checkParameterNotNull(connectionParticipantIds, StringDecoder.decode("", '÷', '\u0002'));
        NullChecks.checkParameterNotNull(remoteSettings, StringDecoder.decode("", '\u0095', '\0'));
        NullChecks.checkParameterNotNull(connectionConfig, StringDecoder.decodeShifted("", 'Ä', 'X', '\u0002'));
        NullChecks.checkParameterNotNull(connectionMode, StringDecoder.decodeShifted("", '\u0088', 'Ñ', '\0'));
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice bluetoothDevice, GattCallback gattCallback) {
        NullChecks.checkParameterNotNull(bluetoothDevice, StringDecoder.decode("", '\u0010', '\u0005'));
        NullChecks.checkParameterNotNull(gattCallback, StringDecoder.decodeShifted("", 'ä', '÷', '\u0001'));
        return bluetoothDevice.connectGatt(getContext(), getConnectionConfig().autoConnect(), gattCallback, getConnectionConfig().transportFlags());
    }
}
