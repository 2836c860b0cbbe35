package app.ble;

/**
 * Case numbers of MigrationReporter's switch over MigrationKey.Status (as the Kotlin compiler lays them out).
 */
final class MigrationReporter$WhenMappings {

    static final int[] $SwitchMap$app$ble$MigrationKey$Status = new int[MigrationKey.Status.values().length];

    static {
        $SwitchMap$app$ble$MigrationKey$Status[MigrationKey.Status.NOT_NEEDED.ordinal()] = 1;
        $SwitchMap$app$ble$MigrationKey$Status[MigrationKey.Status.MIGRATED.ordinal()] = 2;
        $SwitchMap$app$ble$MigrationKey$Status[MigrationKey.Status.FAILED.ordinal()] = 3;
    }

    private MigrationReporter$WhenMappings() {
    }
}
