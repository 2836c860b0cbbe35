package app.ble;

/**
 * Reported when a stored key can no longer be used (the key store invalidated it).
 */
public final class InvalidKeyEvent extends BaseEvent {

    public InvalidKeyEvent() {
        super(Event.EventType.ERROR);
    }
}
