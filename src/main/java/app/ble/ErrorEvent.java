package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import app.ble.Checks;
import app.ble.ConfigBuilderMarker;
import unnamed.Tuples;

public final class ErrorEvent extends BaseEvent {
    private static String codeKey = StringDecoder.decodeA("", 'v', '5', '\0');
    public static final Companion DEFAULT_INSTANCE = new Companion(null);
    private static String nameKey = StringDecoder.decodeA("", 'e', '\n', '\u0001');

    public ErrorEvent(int code) {
        super(Event.EventType.ERROR, Tuples.of(codeKey, code), Tuples.of(nameKey, 0));
    }

    public ErrorEvent(int code, InternalErrorCode err) {
        super(Event.EventType.ERROR, Tuples.of(codeKey, code), Tuples.of(nameKey, checkCode(err).name()));
    }

    private static InternalErrorCode checkCode(InternalErrorCode code) {
        Checks.checkNotNullParameter(code, StringDecoder.decodeB("", '~', (char) 3));
        return code;
    }

    static {
        codeKey = StringDecoder.decodeB("", '.', '\u0004');
        nameKey = StringDecoder.decodeB("", '*', '\0');
    }

    public static final class Companion {
        public Companion(ConfigBuilderMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
