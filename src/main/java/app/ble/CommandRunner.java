package app.ble;

/** Runs SDK commands on the command thread (implemented by CommandExecutor). */
public interface CommandRunner {
    /** Queues the command. */
    void execute(Command command);

    /** Starts the command once no other command is running, or fails it with SDK_BUSY after the default timeout. */
    void executeWithTimeout(Command command);

    /** Starts the command now; throws ApiException(SDK_BUSY) while another command is running. */
    void start(Command command);

    boolean isBusy();
}
