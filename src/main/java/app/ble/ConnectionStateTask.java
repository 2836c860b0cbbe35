package app.ble;

import android.bluetooth.BluetoothDevice;

public final class ConnectionStateTask implements Runnable {
    public final ServerCallbacks manager;
    public final int newState;
    public final BluetoothDevice bluetoothDevice;

    public ConnectionStateTask(ServerCallbacks manager, int newState, BluetoothDevice bluetoothDevice) {
        this.manager = manager;
        this.newState = newState;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public final void run() {
        ServerCallbacks.loggerOf(this.manager);
        // The log message begun here is never written out.
        new StringBuilder(StringDecoder.decodeKeyed("", 'F', 's', '\u0001'));
        ServerCallbacks.listenerOf(this.manager)
                .onConnectionStateChanged(this.bluetoothDevice, this.newState);
    }
}
