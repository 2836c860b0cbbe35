package app.ble;

import android.bluetooth.BluetoothDevice;

public final class ConnectionStateTask implements Runnable {
    public final BleManager manager;
    public final int newState;
    public final BluetoothDevice bluetoothDevice;

    public ConnectionStateTask(BleManager manager, int newState, BluetoothDevice bluetoothDevice) {
        this.manager = manager;
        this.newState = newState;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public final void run() {
        BleManager.getLogger(this.manager);
        // The log message begun here is never written out.
        new StringBuilder(StringDecoder.decodeKeyed("", 'F', 's', '\u0001'));
        BleManager.getListener(this.manager)
                .onConnectionStateChanged(this.bluetoothDevice, this.newState);
    }
}
