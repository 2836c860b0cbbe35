/*
 * Receives the Android GATT callbacks of one connection and lets the base class handle each one
 * first. It then posts the matching BleConnection call to the BLE scheduler, so connection state
 * is only touched on that thread. An ApduRuntimeException thrown there, or thrown by the base
 * class in the wrapped callbacks, is reported to the connection as a connection error.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/** Moves the GATT events of a connection onto the BLE thread; a failed status becomes a connection error. */
public final class GattCallbackImpl extends GattCallback {
    private final BleScheduler scheduler;
    private final BleConnection connection;

    public GattCallbackImpl(BleScheduler scheduler, BleConnection connection) {
        this.scheduler = scheduler;
        this.connection = connection;
    }

    /**
     * Catching inside the posted task sends an exception from the connection to onConnectionError
     * instead of letting it escape on the scheduler thread.
     */
    private void deliver(BluetoothGatt gatt, Runnable event) {
        scheduler.post(() -> {
            try {
                event.run();
            } catch (ApduRuntimeException e) {
                connection.onConnectionError(gatt, e);
            }
        });
    }

    /**
     * Exceptions from the base class arise on the callback thread; posting keeps the error report
     * on the BLE thread as well.
     */
    private void fail(BluetoothGatt gatt, ApduRuntimeException e) {
        scheduler.post(() -> connection.onConnectionError(gatt, e));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        deliver(gatt, () -> connection.onConnectionStateChange(gatt, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        try {
            super.onServicesDiscovered(gatt, status);
            deliver(gatt, () -> connection.onServicesDiscovered(gatt, status));
        } catch (ApduRuntimeException e) {
            fail(gatt, e);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        try {
            super.onMtuChanged(gatt, mtu, status);
            deliver(gatt, () -> connection.onMtuChanged(gatt, mtu, status));
        } catch (ApduRuntimeException e) {
            fail(gatt, e);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        try {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Every descriptor write, whatever its status, sets the session state to SUBSCRIBED.
            deliver(gatt, () -> connection.setState(SessionState.SUBSCRIBED));
        } catch (ApduRuntimeException e) {
            fail(gatt, e);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        try {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // A completed write means the link can take the next chunk, so it gets the same call
            // as an incoming notification.
            deliver(gatt, () -> connection.onCharacteristicChanged(gatt));
        } catch (ApduRuntimeException e) {
            fail(gatt, e);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // The value is read now, on the callback thread, so the task works with this
        // notification's bytes and not with whatever the characteristic holds when the task runs.
        byte[] value = characteristic.getValue();
        deliver(gatt, () -> {
            GattCallbacks operation = connection.getPendingOperation();
            // The pending operation takes the chunk first, so any answer it enqueues is ready when
            // the connection sends the next chunk. With no pending operation, the chunk is
            // dropped.
            if (operation != null) {
                operation.receive(value);
            }
            connection.onCharacteristicChanged(gatt);
        });
    }
}
