/*
 * Holds an event of any type with its delay, both final and set once; the delay's unit is decided
 * by whatever schedules it.
 */
package app.ble;

/**
 * An event due after a delay.
 */
public final class ScheduledEvent<T> {

    private final T event;
    private final long delay;

    public ScheduledEvent(T event, long delay) {
        this.event = event;
        this.delay = delay;
    }

    public T getEvent() {
        return event;
    }

    public long getDelay() {
        return delay;
    }
}
