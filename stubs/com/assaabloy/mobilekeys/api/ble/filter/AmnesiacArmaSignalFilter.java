/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble.filter;

/** Moving average that weights each new reading by a factor and forgets the past after a silence of memoryMillis. */
public class AmnesiacArmaSignalFilter implements SignalFilter {
    private final double factor;
    private final long memoryMillis;
    private double value;
    private long lastTimestamp = Long.MIN_VALUE;

    public AmnesiacArmaSignalFilter(double factor, long memoryMillis) {
        this.factor = factor;
        this.memoryMillis = memoryMillis;
    }

    @Override
    public synchronized int filter(int rssi, long timestamp) {
        if (lastTimestamp == Long.MIN_VALUE || timestamp - lastTimestamp > memoryMillis) {
            value = rssi;
        } else {
            value += factor * (rssi - value);
        }
        lastTimestamp = timestamp;
        return (int) Math.round(value);
    }
}
