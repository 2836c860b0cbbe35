package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class GattConnector extends BleConnection {
    private final Logger logger2;

    public GattConnector(Context context, BleScheduler ble_scheduler, Map<Integer, ? extends UuidPair> master_table, ConnectionEventListener gatt_callback
, BleConnectionConfig ble_connection_config, BleConnectionConfig.ConnectionMode connection_mode) {
        super(context, ble_scheduler, master_table, gatt_callback, ble_connection_config, connection_mode);
        Intrinsics.checkParameterIsNotNull(context, StringDecoder.decode("", '\u00a7', '9', '\u0003'));
        Intrinsics.checkParameterIsNotNull(ble_scheduler, StringDecoder.decode("", '[', '\u0003'));
        Intrinsics.checkParameterIsNotNull(master_table, StringDecoder.decode("", 'm', '\u008a', '\u0002'));
        Intrinsics.checkParameterIsNotNull(gatt_callback, StringDecoder.decode("", '\u00ca', '\u0002'));
        Intrinsics.checkParameterIsNotNull(ble_connection_config, StringDecoder.decode("", '\u00d2', '\u0014', '\u0000'));
        Intrinsics.checkParameterIsNotNull(connection_mode, StringDecoder.decode("", '/', '\u0002'));
        Logger logger = LoggerFactory.getLogger(GattConnector.class);
        if (logger == null) {
            Intrinsics.throwNpe();
        }
        logger2 = logger;
    }

    // Invokes a hidden BluetoothGatt method by reflection; failures are ignored.
    private void clearDeviceCache(BluetoothGatt gatt) {
        try {
            gatt.getClass().getMethod(StringDecoder.decode("", '\b', '\u00bd', '\u0000')).invoke(gatt);
        } catch (Exception ignored) {

        }
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice device, GattCallback gatt_callback2) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '\u008e', '\u0096', '\u0001'));
        Intrinsics.checkParameterIsNotNull(gatt_callback2, StringDecoder.decode("", '\u0007', '\u0091', '\u0000'));
        BluetoothGatt gatt = device.connectGatt(getContext(), getConnectionConfig().autoConnect(), gatt_callback2);
        Intrinsics.checkExpressionValueIsNotNull(gatt, StringDecoder.decode("", '\u00d7', 'p', '\u0002'));
        clearDeviceCache(gatt);
        return gatt;
    }

    @Override
    public void applyMtu(int i) {
        new StringBuilder(StringDecoder.decode("", '\u00de', 'd', '\u0001'));
    }

    @Override
    public void setConnectionPriority(BluetoothGatt gatt, int i) {
        Intrinsics.checkParameterIsNotNull(gatt, StringDecoder.decode("", '\u0016', '\u0005'));
    }

    @Override
    public boolean shouldSubscribe(BluetoothGatt gatt) {
        Intrinsics.checkParameterIsNotNull(gatt, StringDecoder.decode("", '\u00a7', '\u0003'));
        return false;
    }
}
