/*
 * Event holding one message text, fixed at construction and read through getMessage.
 */
package unnamed;

/**
 * EventBus event carrying a text.
 */
public class TitleChangedEvent {
    private final String message;

    public TitleChangedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
