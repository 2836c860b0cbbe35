/*
 * Captures the unsubscribing device so the work can be posted. On run, the listener is fetched
 * through ServerCallbacks.listenerOf at that moment and told to unsubscribe the device.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * The reader unsubscribed from notifications. Runs on the BLE thread.
 */
public final class NotificationsDisabledTask implements Runnable {

    private final ServerCallbacks callbacks;
    private final BluetoothDevice device;

    public NotificationsDisabledTask(ServerCallbacks callbacks, BluetoothDevice device) {
        this.callbacks = callbacks;
        this.device = device;
    }

    @Override
    public void run() {
        ServerCallbacks.listenerOf(callbacks).unsubscribe(device);
    }
}
