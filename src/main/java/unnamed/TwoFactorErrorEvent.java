/*
 * Holds one text, set once by the constructor and returned unchanged by getMessage.
 */
package unnamed;

/**
 * EventBus event carrying a text.
 */
public class TwoFactorErrorEvent {
    private final String message;

    public TwoFactorErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
