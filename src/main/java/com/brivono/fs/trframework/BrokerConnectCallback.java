/*
 * Turns the two peripheral events that follow a connect attempt into the next session step. On
 * attach it checks for an interrupt, optionally pauses, checks again, then flushes the peripheral
 * and hands control to ConnectedCallback, which starts service discovery. On update it records the
 * disconnect result, derives an exit code, and either restarts the session or reports that it has
 * ended.
 */
package com.brivono.fs.trframework;

import unnamed.BrokerEvent;
import unnamed.FormatUtils;
import unnamed.OperationResult;
import unnamed.PeripheralListener;
import unnamed.SleepUtils;

public class BrokerConnectCallback implements PeripheralListener {
    public final BrokerSession session;
    public final long sleepMillis;
    /**
     * Kept for ConnectedCallback, which passes it to serviceDiscovery; that method also uses it as
     * the timeout for enabling notifications.
     */
    public final long connectTime;

    public BrokerConnectCallback(BrokerSession session, long sleepTime, long connectTimeout) {
        this.session = session;
        this.sleepMillis = sleepTime;
        this.connectTime = connectTimeout;
    }

    @Override
    public void onPeripheralAttached(UUPeripheral p) {

        if (session.interrupted) {
            BrokerSession.logDebug("onConnected", "Session has been interrupted, aborting connection");
            session.endSession();
            return;
        }

        // sleep after the connect if configured
        if (sleepMillis > 0L) {
            BrokerSession.logDebug("onConnected", "Sleeping for " + sleepMillis + " after a successful connect.");
            // interrupt() may set the flag while this pause runs, so the flag is read again
            // afterwards.
            SleepUtils.pause("onServicesDiscovered", sleepMillis);

            if (session.interrupted) {
                BrokerSession.logDebug("onConnected", "Session has been interrupted after post connect sleep, aborting connection");
                session.endSession();
                return;
            }
        }

        session.flushPeripheral(true, new ConnectedCallback(this));
    }

    @Override
    public void onPeripheralUpdated(UUPeripheral peripheral, OperationResult error) {

        BrokerSession.logDebug("doStartSession.onDisconnected", "Peripheral %s was disconnected, error: %s, currentState: %s", peripheral.getName(), FormatUtils.describe(error), session.state);
        session.sessionSummary.disconnectResult = error;

        BrokerEvent summary = session.sessionSummary;
        // errorFromDisconnect keeps an exit code that is already nonzero, so only a session with
        // no recorded failure gets a code derived from its state.
        summary.exitCode = session.errorFromDisconnect(session.sessionSummary);
        session.sessionSummary.timing.stopDraw();

        // A restart needs attempts left, no interrupt and a connection-failure code; any other
        // case reports the end through the session's ended hook.
        if (session.shouldRestartSession("doStartSession.onDisconnected")) {
            session.restartSession("doStartSession.onDisconnected");
        } else {
            session.notifySessionEnded("doStartSession.onDisconnected");
        }
    }
}
