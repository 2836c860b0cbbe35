/*
 * Sends view events to Mixpanel, either at once or debounced. A debounced event is held in
 * pendingEvents under a key built from the view and event name, so a later event for the same key
 * replaces the earlier one; the first event into an empty map schedules FlushTask on the handler.
 * FlushTask sends entries older than one second and reposts itself every 500 ms until the map is
 * empty. Both paths lock the map, since onEvent and the handler's thread may differ.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class ViewEventTracker implements ViewVisitor.OnEventListener {
    public final Handler handler;
    public final MixpanelAPI mixpanel;
    public final Map<EventKey, PendingEvent> pendingEvents;
    public final Runnable flushTask = new FlushTask();

    public final class FlushTask implements Runnable {
        public FlushTask() {
        }

        @Override
        public void run() {
            long nowTimestamp = System.currentTimeMillis();
            synchronized (ViewEventTracker.this.pendingEvents) {
                Iterator<Map.Entry<EventKey, PendingEvent>> iterator = ViewEventTracker.this.pendingEvents.entrySet().iterator();
                while (iterator.hasNext()) {
                    PendingEvent pendingEvent = iterator.next().getValue();
                    // Strictly older than 1000 ms: an event stored at t=0 is kept by the run at
                    // 1000 and sent by the run at 1500.
                    if (nowTimestamp - pendingEvent.timestamp > 1000) {
                        ViewEventTracker.this.mixpanel.track(pendingEvent.eventName, pendingEvent.properties);
                        iterator.remove();
                    }
                }
                // When the map empties the chain ends; the next debounced event restarts it
                // through the wasEmpty check.
                if (!ViewEventTracker.this.pendingEvents.isEmpty()) {
                    ViewEventTracker.this.handler.postDelayed(this, 500);
                }
            }
        }
    }

    public ViewEventTracker(MixpanelAPI mixpanel, Handler handler) {
        this.mixpanel = mixpanel;
        this.pendingEvents = new HashMap();
        this.handler = handler;
    }

    @Override
    public void onEvent(View view, String eventName, boolean debounce) {
        long currentTime = System.currentTimeMillis();
        JSONObject properties = new JSONObject();
        try {
            // getViewText may return null, and put with a null value leaves the key out.
            properties.put("$text", getViewText(view));
            properties.put("$from_binding", true);
            // Seconds, by integer division: 1,234,567 ms gives 1234.
            properties.put("time", currentTime / 1000);
        } catch (JSONException e) {
            // the event is still sent with the properties set so far
        }
        if (debounce) {
            EventKey eventKey = new EventKey(view, eventName);
            PendingEvent pendingEvent = new PendingEvent(eventName, properties, currentTime);
            synchronized (pendingEvents) {
                // Scheduling only on the empty-to-non-empty change keeps one flush chain running
                // at a time.
                boolean wasEmpty = pendingEvents.isEmpty();
                pendingEvents.put(eventKey, pendingEvent);
                if (wasEmpty) {
                    handler.postDelayed(flushTask, 1000);
                }
            }
        } else {
            mixpanel.track(eventName, properties);
        }
    }

    /**
     * A TextView gives its text; any other non-group view gives null; a group joins its children's
     * non-empty texts depth first with ", ", stops visiting children once 128 characters are
     * reached and cuts the result to 128. For children "OK" and "Cancel" the result is "OK,
     * Cancel"; a group with no text gives null.
     */
    public static String getViewText(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null) {
                return null;
            }
            return text.toString();
        } else if (!(view instanceof ViewGroup)) {
            return null;
        } else {
            StringBuilder s = new StringBuilder();
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            boolean appended = false;
            for (int i = 0; i < childCount && s.length() < 128; i++) {
                String viewText = getViewText(group.getChildAt(i));
                if (viewText != null && viewText.length() > 0) {
                    if (appended) {
                        s.append(", ");
                    }
                    s.append(viewText);
                    appended = true;
                }
            }
            if (s.length() > 128) {
                return s.substring(0, 128);
            }
            if (appended) {
                return s.toString();
            }
            return null;
        }
    }

    public static class PendingEvent {
        public final long timestamp;
        public final String eventName;
        public final JSONObject properties;

        public PendingEvent(String eventName, JSONObject properties, long timestamp) {
            this.eventName = eventName;
            this.properties = properties;
            this.timestamp = timestamp;
        }
    }

    public static class EventKey {
        public final int keyHash;

        public EventKey(View view, String str) {
            // Equality compares only this XOR of the view's and the name's hashes.
            this.keyHash = view.hashCode() ^ str.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            boolean z = false;
            if ((other instanceof EventKey) && this.keyHash == other.hashCode()) {
                z = true;
            }
            return z;
        }

        @Override
        public int hashCode() {
            return this.keyHash;
        }
    }
}
