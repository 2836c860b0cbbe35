package app.ble;

import java.util.concurrent.Semaphore;

import unnamed.NullaryFunction;
import unnamed.UnitValue;
import unnamed.go0;
import unnamed.zm;

/**
 * Waits, off the main thread, until every started role has released its permit, then runs the completion.
 */
public final class CompletionTask implements NullaryFunction<UnitValue> {

    private final ReaderModeController controller;
    private final Semaphore started;
    private final int roles;
    private final zm<go0> onCompletion;

    public CompletionTask(ReaderModeController controller, Semaphore started, int roles, zm<go0> onCompletion) {
        this.controller = controller;
        this.started = started;
        this.roles = roles;
        this.onCompletion = onCompletion;
    }

    @Override
    public UnitValue invoke() {
        started.acquireUninterruptibly(roles);
        started.release(roles);
        onCompletion.invoke();
        return UnitValue.INSTANCE;
    }
}
