package app.ble;

import java.util.Locale;
import java.util.Map;

/**
 * A statistics event: its type, its parameters and the counters sent with it by default.
 */
public interface Event {

    EventType getType();

    Map<String, Object> getParameters();

    Map<String, Number> getDefaults();

    enum EventType {
        CODE, ERROR, DEVICE, LIST, INT_PAIR, NAMED, NAMED_VALUE, API_ERROR, DROP, EVENTS, METRIC, UNKNOWN;

        /** The name the event is reported under. */
        public String getEventName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The type reported under the given name. */
        public static EventType of(String eventName) {
            for (EventType type : values()) {
                if (type.getEventName().equals(eventName)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(eventName);
        }
    }
}
