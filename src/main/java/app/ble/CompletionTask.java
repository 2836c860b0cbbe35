/*
 * Blocks until the semaphore yields roles permits, hands them straight back, then runs the
 * completion and returns the unit value.
 */
package app.ble;

import java.util.concurrent.Semaphore;

import unnamed.NullaryFunction;
import unnamed.UnitValue;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Waits, off the main thread, until every started role has released its permit, then runs the completion.
 */
public final class CompletionTask implements NullaryFunction<UnitValue> {

    private final ReaderModeController controller;
    private final Semaphore started;
    private final int roles;
    private final Function0<Unit> onCompletion;

    public CompletionTask(ReaderModeController controller, Semaphore started, int roles, Function0<Unit> onCompletion) {
        this.controller = controller;
        this.started = started;
        this.roles = roles;
        this.onCompletion = onCompletion;
    }

    @Override
    public UnitValue invoke() {
        // Takes all the permits at once and ignores interrupts; e.g. with roles 2 and one permit
        // released, it blocks until the second is released.
        started.acquireUninterruptibly(roles);
        // Releasing restores the count, so later waiters on the same semaphore also get through.
        started.release(roles);
        onCompletion.invoke();
        return UnitValue.INSTANCE;
    }
}
