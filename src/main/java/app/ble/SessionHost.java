package app.ble;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * The owner of a reader session: makes the events the session reports and ends the session.
 */
public interface SessionHost {

    /** The event for an opened session, null when none is reported. */
    Object openedEvent();

    Object closedEvent();

    Object failedEvent(StatusWord statusWord);

    void endSession();

    void restorePolicy(ConnectionPolicy policy);

    EventDispatcher getEventDispatcher();
}
