package app.ble;

/** A unit of SDK work: run on the command thread, its outcome handed to the caller's executor. */
public interface Command {
    void execute() throws Exception;

    /** The outcome: null when execute() returned normally, else what it threw. */
    void onDone(Exception error);
}
