package app.ble;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/** Told by a BleConnection how the connection to the reader goes. */
public interface ConnectionEventListener {
    boolean onConnectRequest(ScannedDevice device, int attemptsLeft);

    void onBondingStateChanged(int bondingState);

    void onSessionStateChanged(SessionState state);

    void onSessionFailed(ScannedDevice device, SessionState state);

    void onReaderDisconnected(ScannedDevice device, SessionState previousState);
}
