package app.ble;

import android.bluetooth.BluetoothGattService;

import java.util.concurrent.Semaphore;

import unnamed.go0;
import unnamed.on;

/**
 * Releases the semaphore when a service has been added, whatever the status.
 */
public final class SemaphoreHolder implements on<Integer, BluetoothGattService, go0> {

    private final Semaphore semaphore;

    public SemaphoreHolder(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    @Override
    public go0 invoke(Integer status, BluetoothGattService service) {
        semaphore.release();
        return go0.a;
    }
}
