package app.ble;

import java.util.concurrent.Semaphore;

import unnamed.go0;
import unnamed.st;
import unnamed.zm;

public final class SemaphoreReleaseAction extends st implements zm {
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
        return go0.a;
    }
}
