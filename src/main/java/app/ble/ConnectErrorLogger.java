/*
 * Function taking a message: when invoked, it logs the message as a warning through the owner's
 * logger, cancels the server's connection to the stored device and returns Unit.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Refuses a reader that cannot be served: logs why and drops its connection.
 */
public final class ConnectErrorLogger implements Function1<String, Unit> {

    private final BleGattServer owner;
    private final BluetoothGattServer server;
    private final BluetoothDevice device;

    public ConnectErrorLogger(BleGattServer owner, BluetoothGattServer server, BluetoothDevice device) {
        this.owner = owner;
        this.server = server;
        this.device = device;
    }

    @Override
    public Unit invoke(String message) {
        BleGattServer.getLogger(owner).warn(message);
        // Logging comes first, so the reason is recorded even if the cancel throws.
        server.cancelConnection(device);
        return Unit.INSTANCE;
    }
}
