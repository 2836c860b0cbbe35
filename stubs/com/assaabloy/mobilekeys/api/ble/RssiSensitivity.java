/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

/** How close (dBm) a reader must be for a tap opening. */
public enum RssiSensitivity {
    LOW(-45), NORMAL(-55), HIGH(-65);

    private final int tapThreshold;

    RssiSensitivity(int tapThreshold) {
        this.tapThreshold = tapThreshold;
    }

    public int getTapThreshold() {
        return tapThreshold;
    }
}
