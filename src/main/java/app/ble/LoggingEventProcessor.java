package app.ble;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ble.Checks;

public final class LoggingEventProcessor implements EventProcessor {
    private final Logger logger;

    @Override
    public final List<Event> filter(Iterable<? extends Event> iterable) {
        Checks.checkNotNullParameter(iterable, StringDecoder.decodeB("", 'O', '\u0002'));
        return EventProcessor.DefaultImpls.processAll(this, iterable);
    }

    public LoggingEventProcessor() {
        Logger logger = LoggerFactory.getLogger(LoggingEventProcessor.class);
        if (logger == null) {
            Checks.throwNpe();
        }
        this.logger = logger;
    }

    public final Logger getLogger() {
        return this.logger;
    }

    @Override
    public final Event process(Event event) {
        Checks.checkNotNullParameter(event, StringDecoder.decodeB("", '^', (char) 3));
        new StringBuilder(StringDecoder.decodeB("", '\u000f', (char) 1));
        event.getType().getEventName();
        Objects.toString(event.getParameters());
        return event;
    }
}
