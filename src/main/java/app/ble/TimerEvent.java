package app.ble;

/**
 * The timeouts of a peripheral session.
 */
public enum TimerEvent {
    SESSION_EXPIRY("session expiry"), START_TIMEOUT("start timeout"), STOP_TIMEOUT("stop timeout"), GATT_TIMEOUT("GATT timeout");

    public final String label;

    TimerEvent(String label) {
        this.label = label;
    }
}
