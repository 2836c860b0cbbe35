/*
 * Runs a command on the calling thread and catches any Exception it throws. It then marks the task
 * finished and queues onDone on the executor with either null or the caught exception.
 */
package app.ble;

import java.util.concurrent.Executor;

/** Runs a command, then hands its outcome to the command's executor. */
public final class CommandTask implements Runnable {
    private final Command command;
    private final Executor executor;
    private volatile boolean finished;

    public CommandTask(Command command, Executor executor) {
        this.command = command;
        this.executor = executor;
    }

    @Override
    public void run() {
        Exception error = null;
        // Only Exception is caught; an Error propagates, leaving finished false and onDone
        // uncalled.
        try {
            command.execute();
        } catch (Exception e) {
            error = e;
        }
        // Set before onDone is queued, so isFinished can be true while onDone has not yet run;
        // volatile makes the flag visible to other threads.
        finished = true;
        final Exception outcome = error;
        executor.execute(() -> command.onDone(outcome));
    }

    public boolean isFinished() {
        return finished;
    }
}
