package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * The reader negotiated a new MTU. Runs on the BLE thread.
 */
public final class MtuChangedTask implements Runnable {

    private final ServerCallbacks callbacks;
    private final BluetoothDevice device;
    private final int mtu;

    public MtuChangedTask(ServerCallbacks callbacks, int mtu, BluetoothDevice device) {
        this.callbacks = callbacks;
        this.device = device;
        this.mtu = mtu;
    }

    @Override
    public void run() {
        ServerCallbacks.listenerOf(callbacks).setMtu(device, mtu);
    }
}
