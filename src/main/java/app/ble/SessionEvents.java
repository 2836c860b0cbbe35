package app.ble;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/**
 * A reader's GATT session: the reader connects, the session changes state, the reader goes.
 */
public interface SessionEvents {

    /** The exchange for a connecting reader, null to refuse it. */
    GattCallbacks connectToReader(ScannedDevice device);

    void onSessionStateChanged(SessionState state);

    void onDisconnect2(ScannedDevice device, SessionState lastState);
}
