package app.ble;

/**
 * A step run when the SDK starts.
 */
public interface MigrationStep {

    StepResult execute();
}
