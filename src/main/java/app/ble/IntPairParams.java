package app.ble;

import unnamed.Pairs;

public final class IntPairParams extends BaseEvent {
    private final int firstValue;
    private final int secondValue;

    public IntPairParams(int firstValue, int secondValue) {
        super(Event.EventType.INT_PAIR, Pairs.of(StringDecoder.decodeShifted("", 'ý', '0', '\u0001'), firstValue), Pairs.of(StringDecoder.decodeShifted("", '\u0007', '²', '\u0001'), secondValue));
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public final int getFirstValue() {
        return this.firstValue;
    }

    public final int getSecondValue() {
        return this.secondValue;
    }
}
