package app.ble;

import android.bluetooth.BluetoothGattService;

import java.util.concurrent.Semaphore;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Releases the semaphore when a service has been added, whatever the status.
 */
public final class SemaphoreHolder implements Function2<Integer, BluetoothGattService, Unit> {

    private final Semaphore semaphore;

    public SemaphoreHolder(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    @Override
    public Unit invoke(Integer status, BluetoothGattService service) {
        semaphore.release();
        return Unit.INSTANCE;
    }
}
