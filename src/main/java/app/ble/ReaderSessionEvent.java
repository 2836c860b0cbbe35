/*
 * Stores one reader-connection outcome as a value and replays it later onto a
 * ReaderConnectionListener. The three factories decide which fields are filled: opened carries the
 * opening type, failed carries the type and a status, and closed carries the result and takes its
 * type and status from it. deliverTo switches on the kind to call the matching listener method.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;

/** A reader session opened, closed with a result, or failed. */
public final class ReaderSessionEvent {
    /**
     * Kind alone picks the listener method, and fields that a kind does not use stay null.
     */
    private enum Kind { OPENED, CLOSED, FAILED }

    private final Kind kind;
    private final Reader reader;
    private final OpeningType openingType;
    private final OpeningResult openingResult;
    private final OpeningStatus openingStatus;

    private ReaderSessionEvent(Kind kind, Reader reader, OpeningType type, OpeningResult result, OpeningStatus status) {
        this.kind = kind;
        this.reader = reader;
        this.openingType = type;
        this.openingResult = result;
        this.openingStatus = status;
    }

    public static ReaderSessionEvent ofOpened(Reader reader, OpeningType openingType) {
        return new ReaderSessionEvent(Kind.OPENED, reader, openingType, null, null);
    }

    public static ReaderSessionEvent ofClosed(Reader reader, OpeningResult openingResult) {
        // openingResult must be non-null, because its type and status are copied out when the
        // event is created.
        return new ReaderSessionEvent(Kind.CLOSED, reader, openingResult.getOpeningType(), openingResult, openingResult.getOpeningStatus());
    }

    public static ReaderSessionEvent ofFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        return new ReaderSessionEvent(Kind.FAILED, reader, openingType, null, openingStatus);
    }

    /** Calls the listener method that matches this event. */
    public void deliverTo(ReaderConnectionListener listener) {
        switch (kind) {
            case OPENED:
                listener.onReaderConnectionOpened(reader, openingType);
                break;
            case CLOSED:
                listener.onReaderConnectionClosed(reader, openingResult);
                break;
            // FAILED is the only kind left, so the default branch delivers the failure with the
            // stored type and status.
            default:
                listener.onReaderConnectionFailed(reader, openingType, openingStatus);
        }
    }
}
