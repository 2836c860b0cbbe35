/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

/** State of a BLE session with a reader; a drop before data flows may be retried, the closed states end it. */
public enum SessionState {
    CONNECTING(true, false), CONNECTED(true, false), REQUEST_CONNECTION_PRIORITY(true, false), DISCOVERING(true, false),
    DISCOVERED(true, false), REQUESTING_MTU_UPDATE(true, false), MTU_UPDATED(true, false), SUBSCRIBING(true, false),
    SUBSCRIBED(false, false), TRANSMIT(false, false), RECEIVE(false, false), UNSUBSCRIBED(false, false),
    DISCONNECTING(false, false), DISCONNECTED(false, true), TIMEOUT(false, true), CLOSED(false, true);

    private final boolean reconnect;
    private final boolean last;

    SessionState(boolean reconnect, boolean last) {
        this.reconnect = reconnect;
        this.last = last;
    }

    public boolean canReconnect() {
        return reconnect;
    }

    public boolean isFinal() {
        return last;
    }
}
