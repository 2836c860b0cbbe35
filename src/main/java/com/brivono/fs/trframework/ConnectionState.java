/*
 * Connection lifecycle states, each paired with a fixed numeric code that fromCode maps back to
 * its state.
 */
package com.brivono.fs.trframework;

public enum ConnectionState {
    Disconnected(0),
    Connecting(1),
    ServiceDiscovery(2),
    CharNotificationSetup(3),
    Connected(4),
    Authenticating(5),
    Authenticated(6),
    ClosingConnection(7),
    CharNotificationTeardown(8),
    Disconnecting(9),
    WaitForRestart(10);

    public int code;

    ConnectionState(int code) {
        this.code = code;
    }

    /**
     * Scans the values in order and returns the first whose code matches, so an unknown code such
     * as 11 yields null.
     */
    public static ConnectionState fromCode(int code) {
        for(ConnectionState state : values()) {
            if(state.code == code) {
                return state;
            }
        }
        return null;
    }
}
