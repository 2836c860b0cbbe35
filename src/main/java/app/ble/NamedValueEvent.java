package app.ble;

import app.ble.ConfigBuilderMarker;
import unnamed.Pairs;

public final class NamedValueEvent extends BaseEvent {
    private static String name;
    public static final Companion Companion;

    static {
        name = StringDecoder.decode("", '$', '\u0001');
        Companion = new Companion(null);
        name = StringDecoder.decodeShifted("", '<', '\u00d2', '\u0000');
    }

    public NamedValueEvent(int value) {
        super(Event.EventType.NAMED_VALUE, Pairs.of(name, value));
    }

    public static final String getName() {
        return name;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConfigBuilderMarker configBuilderMarker) {
            this();
        }

        public final String getName() {
            return NamedValueEvent.getName();
        }
    }
}
