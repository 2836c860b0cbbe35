/*
 * When run, hands a written value and its device to the listener of the given callbacks; the value
 * array is kept as passed, not copied.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A value the reader wrote. Runs on the BLE thread.
 */
public final class CharacteristicWriteTask implements Runnable {

    private final ServerCallbacks callbacks;
    private final BluetoothDevice device;
    private final byte[] value;

    public CharacteristicWriteTask(ServerCallbacks callbacks, BluetoothDevice device, byte[] value) {
        this.callbacks = callbacks;
        this.device = device;
        this.value = value;
    }

    @Override
    public void run() {
        // The listener is looked up inside run, so it is whichever one the callbacks hold at that
        // moment.
        ServerCallbacks.listenerOf(callbacks).writeData(device, value);
    }
}
