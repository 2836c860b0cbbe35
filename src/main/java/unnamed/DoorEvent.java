/*
 * Builds one door event with a fluent builder and turns it into a JSON object with type, door, an
 * optional message and a formatted date. The builder's values are copied into final fields, so
 * changing the builder afterwards does not alter an event already built.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One door-lock event for sites/track. The time is taken when the event is built, so an event
 * queued offline keeps the time it happened.
 */
public class DoorEvent {

    private final String type;
    private final String doorId;
    private final String message;
    private final Date date;

    private DoorEvent(DoorEventBuilder builder) {
        type = builder.type;
        doorId = builder.doorId;
        message = builder.message;
        date = new Date();
    }

    /**
     * A null message is left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("door", doorId);
            json.putOpt("message", message);
            // Locale.FRANCE fixes the formatting symbols; the zone is the device default, written
            // as a numeric offset such as +0100.
            json.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE).format(date));
        } catch (JSONException e) {
            // A failed put is only printed, and the object is returned with the fields put so far.
            e.printStackTrace();
        }
        return json;
    }

    public static class DoorEventBuilder {
        private String type;
        private String doorId;
        private String message;

        public DoorEventBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public DoorEventBuilder setDoorId(String doorId) {
            this.doorId = doorId;
            return this;
        }

        public DoorEventBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DoorEvent build() {
            return new DoorEvent(this);
        }
    }
}
