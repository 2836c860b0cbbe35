package app.ble;

import unnamed.Tuples;

/**
 * A simple event record that only carries a "code" value.
 */
public final class CodeEvent extends BaseEvent {

    public CodeEvent(int code) {
        super(Event.EventType.CODE, Tuples.of(StringDecoder.decodeA("", 'î', '/', (char) 3), code));
    }
}
