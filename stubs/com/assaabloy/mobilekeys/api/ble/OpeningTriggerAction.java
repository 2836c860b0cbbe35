/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

/** What a trigger decided for a reader: open it with an opening type, or nothing. */
public class OpeningTriggerAction {
    public enum Action { OPEN, NONE }

    private final Action action;
    private final OpeningType openingType;
    private final Reader reader;

    private OpeningTriggerAction(Action action, OpeningType openingType, Reader reader) {
        this.action = action;
        this.openingType = openingType;
        this.reader = reader;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(Action.OPEN, openingType, reader);
    }

    public static OpeningTriggerAction none(Reader reader) {
        return new OpeningTriggerAction(Action.NONE, null, reader);
    }

    public Action action() {
        return action;
    }

    public OpeningType openingType() {
        return openingType;
    }

    public Reader reader() {
        return reader;
    }

    public String getReaderAddress() {
        return reader == null ? null : reader.address();
    }

    @Override
    public String toString() {
        return action + " " + openingType + " " + reader;
    }
}
