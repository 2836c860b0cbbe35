/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import app.ble.ScanTarget;
import app.ble.ScannedDevice;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** A lock reader seen while scanning; what it supports comes from its advertisement. */
public class Reader extends ScannedDevice {
    public Reader(String address, String name, ScanTarget advertisement, SignalFilter filter) {
        super(address, name, advertisement, filter);
    }

    public boolean isNetworkSupported() {
        return getAdvertisement().getInfo().isNetworkSupported();
    }

    public boolean isEnhancedTapSupported() {
        return getAdvertisement().getInfo().isEnhancedTapSupported();
    }

    public boolean isNfcTapPreferred() {
        return getAdvertisement().getInfo().isNfcTapPreferred();
    }

    public String networkAddress() {
        return address();
    }
}
