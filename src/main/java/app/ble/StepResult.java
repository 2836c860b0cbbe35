package app.ble;

/**
 * How a start-up step ended.
 */
public interface StepResult {
}
