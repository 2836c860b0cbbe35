package unnamed;

import android.content.Context;

import com.brivono.fs.trframework.UUPeripheral;

/**
 * Opens and closes the GATT link of a peripheral. The listener hears the link come up
 * (onPeripheralAttached) and go down (onPeripheralUpdated with the reason, or null).
 */
public final class PeripheralConnector {
    public static void connect(Context context, UUPeripheral peripheral, boolean legacyBluetooth, long connectTimeout, long readTimeout, PeripheralListener listener) {
        peripheral.openGatt(context, connectTimeout, listener);
    }

    public static void disconnect(UUPeripheral peripheral) {
        peripheral.closeGatt(null);
    }
}
