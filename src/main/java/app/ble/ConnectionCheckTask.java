package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/** Starts a command on its runner once the runner is free. */
public final class ConnectionCheckTask {
    private final CommandRunner runner;
    private final Command command;

    public ConnectionCheckTask(CommandRunner runner, Command command) {
        this.runner = runner;
        this.command = command;
    }

    /** False while another command is running. */
    public boolean tryStart() {
        synchronized (runner) {
            if (runner.isBusy()) {
                return false;
            }
            runner.start(command);
            return true;
        }
    }

    public void onTimeout() {
        command.onDone(new ApiException(InternalErrorCode.SDK_BUSY));
    }
}
