/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble.filter;

/** Smooths the RSSI readings of one reader. */
public interface SignalFilter {
    /** Adds a reading taken at the given time (ms) and returns the filtered RSSI. */
    int filter(int rssi, long timestamp);
}
