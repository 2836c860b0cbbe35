package app.ble;

/**
 * The step finished on its own.
 */
public final class CompletedStepResult implements StepResult {

    private final boolean success;

    public CompletedStepResult(boolean success) {
        this.success = success;
    }
}
