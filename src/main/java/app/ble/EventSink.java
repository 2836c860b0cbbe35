package app.ble;

/**
 * Receiver of statistics events and of the pipeline's own notices.
 */
public interface EventSink {

    void onEvent(Event event);

    void onError(String message, int code);

    void onFlush();

    void onWarning(String message);

    void onLevel(Event.EventType level);
}
