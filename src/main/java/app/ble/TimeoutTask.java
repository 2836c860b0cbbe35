/*
 * Retries a start attempt on a scheduler: each run tries the check, and on failure either
 * reschedules this same instance after the retry interval or reports the timeout.
 */
package app.ble;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Tries to start a command every retry interval until it starts or the policy's timeout has passed. */
public final class TimeoutTask implements Runnable {
    private final ScheduledExecutorService scheduler;
    private final ConnectionCheckTask check;
    private final TimeoutPolicy policy;
    /**
     * Time of the first run in ms; -1 means not yet run. It lives on across retries because the
     * task reschedules itself.
     */
    private long startedAt = -1;

    public TimeoutTask(ScheduledExecutorService scheduler, ConnectionCheckTask check, TimeoutPolicy policy) {
        this.scheduler = scheduler;
        this.check = check;
        this.policy = policy;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if (startedAt < 0) {
            startedAt = now;
        }
        if (check.tryStart()) {
            return;
        }
        // Example: with timeout 5000 and retry 1000, failed attempts run near 0, 1000 … 5000 ms,
        // and the one at 5000 calls onTimeout.
        if (now - startedAt >= policy.getTimeoutMillis()) {
            check.onTimeout();
        } else {
            scheduler.schedule(this, policy.getRetryMillis(), TimeUnit.MILLISECONDS);
        }
    }
}
