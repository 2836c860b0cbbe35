package app.ble;

/**
 * One stored-credential migration: runs it and tells how it went.
 */
public interface MigrationKey {

    enum Status {
        NOT_NEEDED, MIGRATED, FAILED
    }

    Status getMigrationStatus();
}
