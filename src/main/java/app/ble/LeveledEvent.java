package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import app.ble.Checks;
import app.ble.ConfigBuilderMarker;
import unnamed.Tuples;

public final class LeveledEvent extends BaseEvent {
    private static String codeKey = StringDecoder.decodeA("", '\u00e3', '\u0015', '\0');
    public static final Mapper DEFAULT_MAPPER = new Mapper(null);
    private static String nameKey = StringDecoder.decodeA("", '\u00e6', '\u0002', '\0');
    private static int maxLevel = 2;

    public LeveledEvent(int code, int levelCode) {
        super(Mapper.levelFor(DEFAULT_MAPPER, levelCode), Tuples.of(codeKey, code), Tuples.of(nameKey, 0));
    }

    public LeveledEvent(int code, int levelCode, InternalErrorCode err) {
        super(Mapper.levelFor(DEFAULT_MAPPER, levelCode), Tuples.of(codeKey, code), Tuples.of(nameKey, checkCode(err).name()));
    }

    private static InternalErrorCode checkCode(InternalErrorCode code) {
        Checks.checkNotNullParameter(code, StringDecoder.decodeB("", '\u00ed', (char) 3));
        return code;
    }

    static {
        codeKey = StringDecoder.decodeA("", '\u0089', '\u00e7', '\u0003');
        nameKey = StringDecoder.decodeA("", 'L', '\u00e3', '\u0001');
        maxLevel = 2;
    }

    public static final int getMaxLevel() {
        return maxLevel;
    }

    public static final class Mapper {
        private Mapper() {
        }

        public Mapper(ConfigBuilderMarker defaultConstructorMarker) {
            this();
        }

        public static final Event.EventType levelFor(Mapper $fun_this, int code) {
            return $fun_this.toLevel(code);
        }

        private final Event.EventType toLevel(int levelCode) {
            if (levelCode > LeveledEvent.getMaxLevel()) {
                return Event.EventType.UNKNOWN;
            }
            return Event.EventType.of(new StringBuilder(StringDecoder.decodeA("", 'I', '\u00f9', '\u0002')).append(levelCode).toString());
        }
    }
}
