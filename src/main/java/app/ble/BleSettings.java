package app.ble;

import com.assaabloy.mobilekeys.api.ble.SessionState;

/**
 * What the GATT server reports to, and asks for the session of a connecting reader.
 */
public interface BleSettings {

    /** The session for a reader that connects, null to refuse it. */
    GattCallbacks createSession(DeviceInfo device);

    void onStateChanged(SessionState state);

    void onServerOpened();

    void onServerClosed();

    void onSessionClosed(DeviceInfo device, SessionState lastState);

    void onDisconnected();
}
