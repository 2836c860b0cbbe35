package app.ble;

/**
 * Told which credential migrations ran.
 */
public interface MigrationListener {

    void onEvent(MigrationCompletedEvent event);

    void onEvent(MigrationFailedEvent event);
}
