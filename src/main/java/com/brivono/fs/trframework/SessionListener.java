package com.brivono.fs.trframework;

import unnamed.BrokerEvent;

/**
 * Hears a broker session opened for quick connect or quick authenticate become ready, and end.
 * TRDeviceScanner answers with RSSI polling and its session-ended handling.
 */
public interface SessionListener {
    void startRssiPolling(BrokerSession session);

    void handleSessionEnded(BrokerSession session, BrokerEvent event);

    default void onSessionReady(BrokerSession session) { startRssiPolling(session); }

    default void onSessionEnded(BrokerSession session, BrokerEvent event) { handleSessionEnded(session, event); }
}
