package app.ble;

import java.util.List;

import app.ble.Checks;
import app.ble.ConfigBuilderMarker;
import unnamed.Tuples;

public final class ListEvent extends BaseEvent {
    public static final String TAG = StringDecoder.decodeB("", 'º', '\u0002');
    public static final Companion DEFAULT_INSTANCE = new Companion(null);

    public ListEvent(List<String> list, String str) {
        super(Event.EventType.LIST, Tuples.of(StringDecoder.decodeB("", 'd', '\0'), checkList(list)), Tuples.of(StringDecoder.decodeB("", '\u008a', '\0'), checkString(str)));
    }

    private static List<String> checkList(List<String> list) {
        Checks.checkNotNullParameter(list, StringDecoder.decodeA("", '@', '\u0081', (char) 3));
        return list;
    }

    private static String checkString(String str) {
        Checks.checkNotNullParameter(str, StringDecoder.decodeB("", '\u00d4', (char) 3));
        return str;
    }

    public static final class Companion {
        public Companion(ConfigBuilderMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
