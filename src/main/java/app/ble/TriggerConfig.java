package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.Reader;

import unnamed.NullChecks;

public final class TriggerConfig {
    private final OpeningFlag triggerSource;
    private final OpeningTriggerAction action;
    private final Reader reader;

    public TriggerConfig(OpeningFlag openingFlag, OpeningTriggerAction openingTriggerAction, Reader reader) {
        NullChecks.requireParameter(openingFlag, StringDecoder.decode("",
                '1', '\u0002'));
        NullChecks.requireParameter(openingTriggerAction, StringDecoder.decode("", '\u00a0', '\0'));
        NullChecks.requireParameter(reader, StringDecoder.decode("", '\t', '\0'));
        this.triggerSource = openingFlag;
        this.action = openingTriggerAction;
        this.reader = reader;
    }

    // each set bit of the mask keeps the current value instead of the given one
    public static TriggerConfig copyWithDefaults(TriggerConfig config, OpeningFlag openingFlag,
            OpeningTriggerAction openingTriggerAction, Reader reader, int mask, Object marker) {
        return config.copy((mask & 1) != 0 ? config.triggerSource : openingFlag,
                (mask & 2) != 0 ? config.action : openingTriggerAction, (mask & 4) != 0 ? config.reader : reader);
    }

    public final OpeningFlag getTriggerSource() {
        return this.triggerSource;
    }

    public final OpeningTriggerAction getAction() {
        return this.action;
    }

    public final Reader getReader() {
        return this.reader;
    }

    public final OpeningFlag component1() {
        return this.triggerSource;
    }

    public final OpeningTriggerAction component2() {
        return this.action;
    }

    public final Reader component3() {
        return this.reader;
    }

    public final TriggerConfig copy(OpeningFlag openingFlag, OpeningTriggerAction openingTriggerAction, Reader reader) {
        NullChecks.requireParameter(openingFlag, StringDecoder.decodeKeyed("", '\u008e', '\u00ef', '\u0002'));
        NullChecks.requireParameter(openingTriggerAction, StringDecoder.decodeKeyed("", '\u00c3', 'b', '\u0003'));
        NullChecks.requireParameter(reader, StringDecoder.decodeKeyed("", '`', '\u00c5', '\0'));
        return new TriggerConfig(openingFlag, openingTriggerAction, reader);
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TriggerConfig) {
                TriggerConfig other = (TriggerConfig) o;
                if (NullChecks.areEqual(this.triggerSource, other.triggerSource)
                        && NullChecks.areEqual(this.action, other.action)
                        && NullChecks.areEqual(this.reader, other.reader)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        OpeningFlag openingFlag = this.triggerSource;
        int i = 0;
        int i2 = (openingFlag != null ? openingFlag.hashCode() : 0) * 31;
        OpeningTriggerAction openingTriggerAction = this.action;
        int hashCode = (i2 + (openingTriggerAction != null ? openingTriggerAction.hashCode() : 0)) * 31;
        Reader reader = this.reader;
        if (reader != null) {
            i = reader.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public final String toString() {
        return new StringBuilder(StringDecoder.decode("",
                '\u00b1', '\0')).append(this.triggerSource)
                .append(StringDecoder.decode("", '\u0087', '\u0002'))
                .append(this.action)
                .append(StringDecoder.decodeKeyed("", '\u0011', '+', '\u0001'))
                .append(this.reader).append(StringDecoder.decode(" ", '|', '\u0002')).toString();
    }
}
