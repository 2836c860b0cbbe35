package app.ble;

/**
 * A server answer: its body, when there was one.
 */
public final class EventRecord {

    private final String payload;

    public EventRecord(String payload) {
        this.payload = payload;
    }

    public boolean hasPayload() {
        return payload != null;
    }

    public String getPayload() {
        return payload;
    }
}
