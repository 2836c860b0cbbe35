/*
 * Declares the reporting calls: events, named values, identity and profile updates.
 */
package app.ble;

/**
 * Statistics client.
 */
public interface Analytics {

    void track(Event event);

    void trackWithValue(String eventName, int value);

    void identify(Event.EventType eventType);

    void updateUserProfile(String userId);

    void sendCustomEventValue();
}
