package unnamed;

import android.os.Bundle;

/**
 * An intent or message of the given type arrived, with its extras.
 */
public class NotificationEvent {
    private final String type;
    private final Bundle extras;

    public NotificationEvent(String type, Bundle extras) {
        this.type = type;
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
