package unnamed;

import android.os.Bundle;

/**
 * A booking search to show, with its parameters.
 */
public class SearchResultEvent {
    private final Bundle data;

    public SearchResultEvent(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
