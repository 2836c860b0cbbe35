package app.ble;

import java.util.List;

/**
 * The migrations (by name) that moved credentials.
 */
public final class MigrationCompletedEvent {

    private final List<String> migrated;

    public MigrationCompletedEvent(List<String> migrated) {
        this.migrated = migrated;
    }

    public List<String> getMigrated() {
        return migrated;
    }
}
