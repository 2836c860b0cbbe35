/*
 * Turns a credential sync into a migration status: SUCCESS gives MIGRATED, FAILURE gives FAILED,
 * and NOT_NEEDED falls to the default branch, giving NOT_NEEDED.
 */
package app.ble;

/**
 * A migration that copies credentials from an older store.
 */
public interface SyncSource extends MigrationKey {

    enum SyncResult {
        SUCCESS, FAILURE, NOT_NEEDED
    }

    SyncResult syncCredentials();

    /**
     * Each call runs syncCredentials again; nothing is cached.
     */
    @Override
    default Status getMigrationStatus() {
        switch (syncCredentials()) {
            case SUCCESS:
                return Status.MIGRATED;
            case FAILURE:
                return Status.FAILED;
            default:
                return Status.NOT_NEEDED;
        }
    }
}
