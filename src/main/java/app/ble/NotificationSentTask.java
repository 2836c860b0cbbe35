package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A notification went out: the next chunk can follow. Runs on the BLE thread.
 */
public final class NotificationSentTask implements Runnable {

    private final ServerCallbacks callbacks;
    private final BluetoothDevice device;
    private final int status;

    public NotificationSentTask(ServerCallbacks callbacks, int status, BluetoothDevice device) {
        this.callbacks = callbacks;
        this.device = device;
        this.status = status;
    }

    @Override
    public void run() {
        ServerCallbacks.listenerOf(callbacks).prepareSend(device);
    }
}
