/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

/** Receives the SDK's events (implemented by app.ble.EventReceiverImpl). */
public interface EventReceiver {
    void onEvent(Object event);
}
