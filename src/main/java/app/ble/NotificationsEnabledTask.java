/*
 * Holds the subscribing device and the descriptor it wrote. On run, the listener is looked up
 * through ServerCallbacks.listenerOf at that moment, not at construction, and both values are
 * passed to its subscribe method.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * The reader subscribed to notifications. Runs on the BLE thread.
 */
public final class NotificationsEnabledTask implements Runnable {

    private final ServerCallbacks callbacks;
    private final BluetoothDevice device;
    private final android.bluetooth.BluetoothGattDescriptor descriptor;

    public NotificationsEnabledTask(ServerCallbacks callbacks, BluetoothDevice device, android.bluetooth.BluetoothGattDescriptor descriptor) {
        this.callbacks = callbacks;
        this.device = device;
        this.descriptor = descriptor;
    }

    @Override
    public void run() {
        ServerCallbacks.listenerOf(callbacks).subscribe(device, descriptor);
    }
}
