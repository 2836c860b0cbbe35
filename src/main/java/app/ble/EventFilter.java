package app.ble;

/**
 * One stage of the statistics pipeline: takes events, gives the events to pass on.
 */
public interface EventFilter {

    Iterable<Event> filter(Iterable<? extends Event> events);
}
