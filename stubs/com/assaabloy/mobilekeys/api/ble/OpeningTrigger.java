/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

/** Decides when a reader seen while scanning is opened. */
public interface OpeningTrigger {
    enum ConnectionMode { BLE_ONLY, NETWORK_ONLY, BLE_AND_NETWORK }

    interface NetworkCondition {
        boolean shoudlUseNetwork(Reader reader);
    }

    /** The action for this reader, or null when this trigger does not open it. */
    OpeningTriggerAction onScanReceived(Reader reader, RssiSensitivity sensitivity);

    void sessionFinished(String readerAddress, OpeningStatus status, OpeningType openingType);

    ConnectionMode getConnectionMode();

    NetworkCondition getNetworkCondition();

    boolean failedNetworkShouldFallbackToBle();
}
