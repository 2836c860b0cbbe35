/*
 * Keeps one shared dispatcher with a list of (receiver, event class) registrations. post moves
 * each event to the main thread, where every receiver whose registered class the event is an
 * instance of gets it, in registration order.
 */
package app.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.EventReceiver;

import java.util.ArrayList;
import java.util.List;

/** Delivers the SDK's events, on the main thread, to the receivers registered for their class. */
public final class EventDispatcher {
    private static EventDispatcher instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final EventReceiver receiver;
        final Class<?> eventClass;

        Registration(EventReceiver receiver, Class<?> eventClass) {
            this.receiver = receiver;
            this.eventClass = eventClass;
        }
    }

    public static synchronized EventDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * Duplicates are kept, so a receiver registered twice for one class gets each event twice.
     */
    public synchronized void register(EventReceiver receiver, Class<?> eventClass) {
        registrations.add(new Registration(receiver, eventClass));
    }

    public synchronized void unregister(EventReceiver receiver, Class<?> eventClass) {
        // Matches receiver and class by identity and removes every such registration.
        registrations.removeIf(r -> r.receiver == receiver && r.eventClass == eventClass);
    }

    public void post(Object event) {
        main.post(() -> {
            List<Registration> current;
            // Delivery works on a copy taken under the lock, so a receiver may register or
            // unregister inside onEvent without disturbing this loop; such changes apply from the
            // next event on.
            synchronized (this) {
                current = new ArrayList<>(registrations);
            }
            for (Registration r : current) {
                if (r.eventClass.isInstance(event)) {
                    r.receiver.onEvent(event);
                }
            }
        });
    }
}
