/*
 * Wraps a semaphore release as a no-argument Kotlin function, so invoking it returns one permit
 * and can let a thread blocked in acquire proceed.
 */
package app.ble;

import java.util.concurrent.Semaphore;

import kotlin.Unit;
import unnamed.st;
import kotlin.jvm.functions.Function0;

public final class SemaphoreReleaseAction extends st implements Function0 {
    public final Semaphore semaphore;

    public SemaphoreReleaseAction(Semaphore semaphore) {
        super(0);

        this.semaphore = semaphore;
    }

    public final void release() {
        semaphore.release();
    }

    @Override
    public final Object invoke() {
        release();
        // Returns Unit because a Kotlin Function0 must produce a value even when called only for
        // its effect.
        return Unit.INSTANCE;
    }
}
