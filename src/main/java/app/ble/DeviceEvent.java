package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import app.ble.Checks;
import app.ble.ConfigBuilderMarker;
import unnamed.Tuples;

public final class DeviceEvent extends BaseEvent {
    private static String codeKey = StringDecoder.decodeB("", 'f', '\u0005');
    public static final Companion DEFAULT_INSTANCE = new Companion(null);
    private static String nameKey = StringDecoder.decodeB("", '\u00f2', '\0');
    private static String valueKey = StringDecoder.decodeB("", '\u00c7', '\u0004');

    public DeviceEvent(int code, int value) {
        super(Event.EventType.DEVICE, Tuples.of(codeKey, code), Tuples.of(nameKey, 0), Tuples.of(valueKey, value));
    }

    public DeviceEvent(int code, InternalErrorCode err, int value) {
        super(Event.EventType.DEVICE, Tuples.of(codeKey, code), Tuples.of(nameKey, checkCode(err).name()), Tuples.of(valueKey, value));
    }

    private static InternalErrorCode checkCode(InternalErrorCode code) {
        Checks.checkNotNullParameter(code, StringDecoder.decodeB("", 'd', '\0'));
        return code;
    }

    static {
        codeKey = StringDecoder.decodeB("", '\u0012', '\u0002');
        nameKey = StringDecoder.decodeB("", '\u00f1', '\u0001');
        valueKey = StringDecoder.decodeB("", '\u00ab', '\u0005');
    }

    public static final class Companion {
        public Companion(ConfigBuilderMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
