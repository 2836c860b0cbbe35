package app.ble;

/** Told how the scan goes: readers in range or not, each scan heard, and idle phases. Each is optional. */
public interface ScanCycleListener {
    default void onReadersInRange() {
    }

    default void onNoReadersInRange() {
    }

    /** No connectable reader left. */
    default void onScanCycleEnd() {
    }

    /** A scan result while a connectable reader is near. */
    default void onScanTick() {
    }

    default void onScanReset() {
    }
}
