/*
 * Runs after BrokerConnectCallback has flushed the peripheral: unless the session was interrupted
 * meanwhile, it starts service discovery with the connect timeout held by that callback.
 */
package com.brivono.fs.trframework;

public class ConnectedCallback implements BrokerSession.VoidCallback {
    public final BrokerConnectCallback callback;

    public ConnectedCallback(BrokerConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

        if (callback.session.interrupted) {
            BrokerSession.logDebug("onConnected", "Session has been interrupted after setting up connection, aborting connection");
            callback.session.endSession();
            return;
        }

        callback.session.serviceDiscovery(callback.connectTime);
    }
}
