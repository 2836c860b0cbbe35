/*
 * Carries the names of the migrations that moved credentials before the failure, together with the
 * name of the one that failed.
 */
package app.ble;

import java.util.List;

/**
 * A migration failed; the ones before it moved credentials.
 */
public final class MigrationFailedEvent {

    private final List<String> migrated;
    private final String failed;

    public MigrationFailedEvent(List<String> migrated, String failed) {
        this.migrated = migrated;
        this.failed = failed;
    }

    public List<String> getMigrated() {
        return migrated;
    }

    public String getFailed() {
        return failed;
    }
}
