/*
 * A migration whose status comes from restore(). RESTORED counts as MIGRATED, FAILED stays FAILED,
 * and NOTHING_STORED counts as NOT_NEEDED.
 */
package app.ble;

/**
 * A migration that restores credentials saved aside.
 */
public interface Restorer extends MigrationKey {

    enum Result {
        NOTHING_STORED, FAILED, RESTORED
    }

    Result restore();

    @Override
    default Status getMigrationStatus() {
        // Each status query runs restore again.
        switch (restore()) {
            case RESTORED:
                return Status.MIGRATED;
            case FAILED:
                return Status.FAILED;
            default:
                return Status.NOT_NEEDED;
        }
    }
}
