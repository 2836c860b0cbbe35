package app.ble;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ble.Checks;

public final class LoggingEventSink implements EventSink {
    private final Logger logger;

    public LoggingEventSink() {
        Logger logger = LoggerFactory.getLogger(LoggingEventSink.class);
        if (logger == null) {
            Checks.throwNpe();
        }
        this.logger = logger;
    }

    @Override
    public final void onEvent(Event event) {
        Checks.checkNotNullParameter(event, StringDecoder.decodeB("", '\f', '\u0004'));
        event.getType().getEventName();
    }

    @Override
    public final void onError(String str, int i) {
        Checks.checkNotNullParameter(str, StringDecoder.decodeB("", '\u0086', (char) 3));
    }

    @Override
    public final void onFlush() {
    }

    @Override
    public final void onWarning(String str) {
        Checks.checkNotNullParameter(str, StringDecoder.decodeB("", ' ', '\0'));
    }

    @Override
    public final void onLevel(Event.EventType eventKind) {
        Checks.checkNotNullParameter(eventKind, StringDecoder.decodeA("", '\u0091', '[', (char) 3));
    }
}
