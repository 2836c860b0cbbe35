package app.ble;

import java.util.Map;

import app.ble.ConfigBuilderMarker;
import unnamed.Pairs;
import kotlin.collections.MapsKt;

public final class NamedEvent extends BaseEvent {
    private static String name;
    public static final Companion Companion;

    static {
        name = StringDecoder.decode("", '\u0086', '\u0000');
        Companion = new Companion(null);
        name = StringDecoder.decode("", '|', '\u0005');
    }

    public NamedEvent() {
        super(Event.EventType.NAMED);
    }

    public static final String getName() {
        return name;
    }

    @Override
    public final Map<String, Number> getDefaults() {
        return MapsKt.mapOf(Pairs.of(name, -1));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConfigBuilderMarker configBuilderMarker) {
            this();
        }

        public final String getName() {
            return NamedEvent.getName();
        }
    }
}
