package app.ble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ble.Checks;

public interface EventProcessor extends EventFilter {
    List<Event> filter(Iterable<? extends Event> events);

    Event process(Event event);

    final class DefaultImpls {
        public static List<Event> processAll(EventProcessor processor, Iterable<? extends Event> eventIterable) {
            Checks.checkNotNullParameter(eventIterable, StringDecoder.decodeB("", '$', '\u0002'));
            List<Event> events = new ArrayList<>();
            Iterator<? extends Event> it = eventIterable.iterator();
            while (it.hasNext()) {
                Event processed = processor.process(it.next());
                if (processed != null) {
                    events.add(processed);
                }
            }
            return events;
        }
    }
}
