/*
 * Wraps a semaphore in a no-argument function: each invoke releases one permit and returns the
 * unit instance, so the release can be passed wherever such a callback is expected.
 */
package app.ble;

import java.util.concurrent.Semaphore;

import unnamed.LambdaBase;
import unnamed.NoArgFunction;
import unnamed.UnitValue;

public final class SemaphoreReleaser extends LambdaBase implements NoArgFunction {
    public final Semaphore semaphore;

    public SemaphoreReleaser(Semaphore semaphore) {
        super(0);
        this.semaphore = semaphore;
    }

    public final void release() {
        this.semaphore.release();
    }

    @Override
    public final Object invoke() {
        release();
        return UnitValue.INSTANCE;
    }
}
