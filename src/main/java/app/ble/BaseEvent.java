package app.ble;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import unnamed.NullChecks;

public class BaseEvent implements Event {
    private final Event.EventType type;
    private final Map<String, Object> parameters;

    public BaseEvent(Event.EventType type, Pair<String, ?>... parameterEntries) {
        NullChecks.checkParameterNotNull(type, StringDecoder.decode("", '\u0083', '\u0005'));
        NullChecks.checkParameterNotNull(parameterEntries, StringDecoder.decode("", '\u009a', '\u0004'));
        this.type = type;
        this.parameters = MapsKt.mapOf(parameterEntries);
    }

    @Override
    public Event.EventType getType() {
        return this.type;
    }

    @Override
    public Map<String, Object> getParameters() {
        return this.parameters;
    }

    @Override
    public Map<String, Number> getDefaults() {
        return MapsKt.emptyMap();
    }
}
